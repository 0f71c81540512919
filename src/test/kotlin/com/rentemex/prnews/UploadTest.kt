/*
 * Drives the image, video and audio upload screens under Robolectric against the news portal over
 * HTTP. Before each test, logIn posts a login form, pulls the user id out of the answer and stores
 * it in prefs; restoreVmName puts back the VM name that logIn replaced. A test opens a screen,
 * picks a file by clicking the picker and then a dialog button, and feeds the picker's answer back
 * with receiveResult. It then types the fields, clicks upload and waits for the screen to finish
 * or for a toast. Upload counts are read from portal.uploads before the click, so the new post is
 * found by index afterwards.
 */
package com.rentemex.prnews

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rentemex.prnews.activity.DashBoardActiivity
import com.rentemex.prnews.activity.MyVideoUpload
import com.rentemex.prnews.activity.UploadImageActivity
import com.rentemex.prnews.custom.APIService
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Uploading news: an image, a video or an audio file. */
class UploadTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private var vmName: String? = null
    /**
     * Set from the login answer; the tests swap "999" into prefs to get the portal's unknown-user
     * failure, then put this id back.
     */
    private var userId = ""

    @Before
    fun logIn() {
        // the host's part: Retrofit delivers its callbacks on the main thread only where it finds Dalvik
        vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        // A URL-encoded form with an empty phone and token; every test starts logged in as the
        // same e-mail address.
        val login = URL(Constants.LOGIN_URL).openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.outputStream.use { it.write("email=meera%40example.com&name=Meera&phone=&token=".toByteArray()) }
        val answer = login.inputStream.bufferedReader().readText()
        // Takes the first "id":"digits" pair in the answer, so an answer holding "id":"12" gives
        // "12"; a failure answer has no id, and !! then fails the test before it starts.
        userId = Regex("\"id\":\"(\\d+)\"").find(answer)!!.groupValues[1]
        // The screens run after this, so they see this user id.
        prefs.putString(Constants.KEY_USER_ID_PREF, userId)
    }

    @After
    fun restoreVmName() {
        System.setProperty("java.vm.name", vmName!!)
    }

    /**
     * Sets the text directly, with no key events.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The picker view differs by screen: imgUpload on MyVideoUpload, imgSelectImageUpload
     * elsewhere.
     */
    private fun Activity.choose(button: Int) {
        findViewById<View>(if (this is MyVideoUpload) R.id.imgUpload else R.id.imgSelectImageUpload).performClick()
        // getLatestDialog must follow the click at once, because it returns the most recently
        // shown dialog, here the camera or gallery choice.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    @Test
    fun imageFromTheCameraIsUploaded() {
        // Granted before the screen opens, so choosing the camera starts the capture straight away
        // with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen: UploadImageActivity = open()
        screen.choose(R.id.cameraButton)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A 40×30 bitmap as the "data" extra, the thumbnail form that ACTION_IMAGE_CAPTURE returns
        // when no output Uri was given.
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertNotNull(screen.findViewById<ImageView>(R.id.imgSelectImageUpload).drawable)

        // Padded with spaces; the toast expected below holds the trimmed title because the portal
        // trims it before answering.
        screen.type(R.id.edtImageTitle, "  Kite festival fills the sky ")
        screen.type(R.id.edtImageDescription, "Hundreds of kites over the river.")
        // Counted before the click, so the new post is portal.uploads[uploads].
        val uploads = portal.uploads.size
        screen.findViewById<View>(R.id.btnUpload).performClick()
        // The upload is asynchronous; the screen finishing is the sign that it succeeded.
        waitFor("the upload") { screen.isFinishing }
        assertEquals("Your news \"Kite festival fills the sky\" has been uploaded", lastToast())
        val post = portal.uploads[uploads]
        assertEquals("Hundreds of kites over the river.", post.content)
        assertTrue(post.image.endsWith(".jpg"))
        val stored = URL(post.image).openStream().use { it.readBytes() }
        // FF D8 is the JPEG start marker, so the app sent a JPEG encoding of the bitmap, not raw
        // pixels, and the portal stored it under a .jpg name.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), stored.copyOf(2))
    }

    @Test
    fun imageUploadChecksItsFieldsAndShowsFailures() {
        val screen: UploadImageActivity = open()
        val uploads = portal.uploads.size
        val upload = screen.findViewById<View>(R.id.btnUpload)
        // Each click reports only the first missing thing, in the order title, description, image.
        upload.performClick()
        assertEquals("Please Enter Title", screen.findViewById<EditText>(R.id.edtImageTitle).error)
        screen.type(R.id.edtImageTitle, "Kite festival")
        upload.performClick()
        assertEquals("Please Enter Description", screen.findViewById<EditText>(R.id.edtImageDescription).error)
        screen.type(R.id.edtImageDescription, "Kites over the river.")
        upload.performClick()
        assertEquals("Select Image", lastToast())

        // the gallery: the storage permission asked first, a denial explained
        screen.choose(R.id.galleryButton)
        // No storage permission was granted in this test, so choosing the gallery asks for it
        // instead of opening it.
        assertEquals(MarshMallowPermissionUtils.EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE,
            shadowOf(screen).lastRequestedPermission.requestCode)
        // The user's answer is delivered by calling the callback directly; the denial must raise a
        // dialog with exactly this title, message and button.
        screen.onRequestPermissionsResult(MarshMallowPermissionUtils.EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(listOf("Storage access denied", getString(R.string.storage_denied_marsh), "Ok"),
            visibleText((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView))
        // The camera is not granted either, so it is asked for in the same way, and a denial gets
        // its own dialog.
        screen.choose(R.id.cameraButton)
        screen.onRequestPermissionsResult(MarshMallowPermissionUtils.CAMERA_PERMISSION_REQUEST_CODE,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Camera access denied", visibleText((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView)[0])

        // a granted permission opens the gallery; the picked image is previewed
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Once the permission is held, a granted answer to the storage request opens the image
        // picker.
        screen.onRequestPermissionsResult(MarshMallowPermissionUtils.EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals("image/*", gallery.intent.type)
        val picture = File(app.cacheDir, "river.png")
        // A real 600×400 PNG on disk, because the screen has to decode the picked Uri to show a
        // preview.
        picture.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertNotNull(screen.selectedThumbBitmap)

        // an unknown user: the portal's failure is shown and the screen stays
        prefs.putString(Constants.KEY_USER_ID_PREF, "999")
        // No login gave the id "999", so the portal refuses the upload, and its message reaches a
        // toast.
        upload.performClick()
        waitFor("the failure") { lastToast() == "Unknown user: log in to upload news" }
        assertFalse(screen.isFinishing)
        // Nothing was stored for the refused upload.
        assertEquals(uploads, portal.uploads.size)
    }

    /**
     * The file is not real media; 2048 bytes of 0 to 255, wrapping around, are enough because only
     * the size comes back to be checked.
     */
    private fun clip(name: String): Uri {
        val file = File(app.cacheDir, name)
        file.writeBytes(ByteArray(2048) { it.toByte() })
        return Uri.fromFile(file)
    }

    @Test
    fun pickedVideoIsUploadedAndShowsInTheNewsList() {
        // The upload_type pref picks the mode of MyVideoUpload when it opens, so it must be set
        // before open(); video mode shows tvAddVideo, and audio mode hides it.
        prefs.putString("upload_type", "video")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen: MyVideoUpload = open()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvAddVideo).visibility)
        screen.choose(R.id.galleryButton)
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals("video/*", (chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(clip("river.mp4")))

        screen.type(R.id.edtVideoTitle, "Boat race on the river")
        screen.type(R.id.edtVideoDescription, "Twelve crews raced at dawn.")
        screen.findViewById<View>(R.id.btnUpload).performClick()
        waitFor("the upload") { screen.isFinishing }
        assertEquals("Your news \"Boat race on the river\" has been uploaded", lastToast())
        val post = portal.uploads.last()
        assertEquals("video", post.videoType)
        // The bytes served back from the post's video URL are the 2048 written by clip.
        assertEquals(2048, URL(post.video).openStream().use { it.readBytes() }.size)

        // the service's other video upload builds its request from the parts alone
        val api = Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
            .build().create(APIService::class.java)
        // One part reused for all six arguments; request() builds the OkHttp request without
        // sending it, so only the path is checked.
        val part = MultipartBody.Part.createFormData("ID", userId)
        assertEquals("/app/videoUpload", api.uploadVideo(part, part, part, part, part, part).request().url().encodedPath())

        prefs.putString(Constants.KEY_LANGAUGE, "en")
        // The language is set before the dashboard opens.
        val dashboard: DashBoardActiivity = open()
        val list = dashboard.tab(R.id.dashboardLatest).findViewById<RecyclerView>(R.id.recyclerView)
        // Ten rows are one full page of the latest news.
        waitFor("the news") { list.adapter?.itemCount == 10 }
        // The portal lists uploads first, latest first, so the boat race upload heads the list.
        assertEquals("Boat race on the river", list.row(0).findViewById<TextView>(R.id.tvNewsTitle).text)
    }

    @Test
    fun audioModeAndRecordedVideoAndFailures() {
        prefs.putString("upload_type", "audio")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val audio: MyVideoUpload = open()
        assertEquals(View.GONE, audio.findViewById<View>(R.id.tvAddVideo).visibility)
        // With nothing picked, the screen stops at "Select File" and never calls the portal.
        audio.findViewById<View>(R.id.btnUpload).performClick()
        assertEquals("Select File", lastToast())
        audio.findViewById<View>(R.id.imgUpload).performClick()
        val chooser = shadowOf(audio).nextStartedActivityForResult
        assertEquals("audio/*", (chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)
        shadowOf(audio).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(clip("song.mp3")))
        // No description is typed, yet the request reaches the portal, since the toast awaited is
        // the portal's own unknown-user message.
        audio.type(R.id.edtVideoTitle, "Folk song of the hills")
        prefs.putString(Constants.KEY_USER_ID_PREF, "999")
        audio.findViewById<View>(R.id.btnUpload).performClick()
        waitFor("the failure") { lastToast() == "Unknown user: log in to upload news" }
        assertFalse(audio.isFinishing)

        // a recorded video: the camera app answers with the recording
        prefs.putString(Constants.KEY_USER_ID_PREF, userId)
        prefs.putString("upload_type", "video")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Registers an ACTION_VIDEO_CAPTURE handler with the shadow package manager, so a lookup
        // for a video-capture app finds one.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_VIDEO_CAPTURE),
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        // A new screen opened after the pref change, so it reads "video"; the audio screen above
        // is left open.
        val video: MyVideoUpload = open()
        video.choose(R.id.cameraButton)
        val camera = shadowOf(video).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
        shadowOf(video).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(clip("recording.mp4")))
        // An empty title passes the video screen's own checks, and the portal rejects it with "The
        // news needs a title" while the screen stays open.
        video.type(R.id.edtVideoTitle, "")
        video.findViewById<View>(R.id.btnUpload).performClick()
        waitFor("the failure") { lastToast() == "The news needs a title" }
        assertFalse(video.isFinishing)
    }

    private fun getString(id: Int) = app.getString(id)
}
