/*
 * Lets the user pick a video (recorded with the camera or chosen from storage) or an audio file,
 * turns it into a filesystem path and uploads it as a multipart POST with a title, description,
 * type and the stored user id. mUploadingType is loaded from preferences in onResume and decides
 * which picker, MIME type and "type" form value are used. onActivityResult writes the chosen
 * content uri and resolved path into the shared fields uri and pathToStoredVideo, and the upload
 * button reads pathToStoredVideo when tapped. If storage permission is missing after a recording,
 * the path is resolved later in onPermissionsGranted from the saved uri. A JSON "status" in the
 * reply decides whether the screen shows the message and closes, or only shows it.
 */
package com.rentemex.prnews.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import com.rentemex.prnews.Constants
import com.rentemex.prnews.MarshMallowPermissionUtils
import com.rentemex.prnews.MyProgressDialog
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.Utils
import com.rentemex.prnews.custom.APIService

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main22.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class MyVideoUpload : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Filesystem path of the chosen media; it stays null until a capture or pick returns, and
     * while it is null the upload only shows "Select File".
     */
    private var pathToStoredVideo: String? = null
    private var displayRecordedVideo: VideoView? = null
    /**
     * Chooser request code; the capture code (300) and the storage permission code (200) differ
     * from it, so onActivityResult and EasyPermissions can tell the flows apart.
     */
    private val PICK_FILE_REQUEST = 1

    /**
     * Content uri of the last capture or pick, kept so onPermissionsGranted can still resolve its
     * path after a permission prompt.
     */
    private var uri: Uri? = null
    /**
     * Holds "video" or "audio" as loaded in onResume; it is empty until onResume first runs.
     */
    var mUploadingType = ""
    var tags = ""

    companion object {
        private val TAG = MyVideoUpload::class.java.simpleName
        private var REQUEST_VIDEO_CAPTURE = 300
        private var READ_REQUEST_CODE = 200
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main22)
        // The lambda reads pathToStoredVideo and mUploadingType at tap time, so a file picked
        // after onCreate is the one uploaded.
        btnUpload.setOnClickListener(View.OnClickListener { v: View? -> uploadVideoToServer(pathToStoredVideo, mUploadingType) })
        back.setOnClickListener(View.OnClickListener { v: View? -> finish() })
        // Video offers a choice between camera and gallery, while any other type goes straight to
        // the file chooser.
        imgUpload.setOnClickListener { v: View? ->
            if (mUploadingType == "video")
                selectThumbLayout()
            else
                pickImageFromGallery()
        }
    }

    /**
     * The dialog returned by show() is kept so each button can dismiss it after starting its own
     * flow.
     */
    fun selectThumbLayout() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@MyVideoUpload)
        val view = LayoutInflater.from(this@MyVideoUpload).inflate(R.layout.popup_select_thumb_layout, null)
        builder.setView(view)

        val dialog: AlertDialog = builder.show()

        val cameraButton: TextView = view.findViewById(R.id.cameraButton)
        cameraButton.setOnClickListener {
            addFromFile()
            dialog.dismiss()
        }
        val galleryButton: TextView = view.findViewById(R.id.galleryButton)
        galleryButton.setOnClickListener {
            pickImageFromGallery()
            dialog.dismiss()
        }
    }

    /**
     * Without read storage permission this only requests it and opens nothing, so the user has to
     * tap again once it is granted.
     */
    private fun pickImageFromGallery() {
        if (MarshMallowPermissionUtils.checkPermissionToReadExternalStorage(this@MyVideoUpload)) {
            showFileChooser()
        } else {
            MarshMallowPermissionUtils.requestPermissionToReadExternalStorage(this@MyVideoUpload)
        }
    }

    /**
     * Starts the camera app's video capture; nothing happens if no app can handle the intent, and
     * without camera permission it only requests that permission.
     */
    private fun addFromFile() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (takeVideoIntent.resolveActivity(packageManager) != null) {
            if (MarshMallowPermissionUtils.checkPermissionForCamera(this@MyVideoUpload)) {
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE)
            } else {
                MarshMallowPermissionUtils.requestPermissionForCamera(this@MyVideoUpload)
            }
        }
    }

    private fun showFileChooser() {
        val intent = Intent()
        if (mUploadingType == "video") {
            intent.type = "video/*"
        } else {
            intent.type = "audio/*"
        }
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), PICK_FILE_REQUEST)
    }

    /**
     * Cancelled results and unknown request codes fall through both branches and change nothing;
     * the API annotations cover the imageTintList setter used below.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // For a recording the path is resolved only when storage permission is held; otherwise uri
        // stays set and onPermissionsGranted finishes the job after the user allows it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE) {
            uri = intent!!.data
            if (EasyPermissions.hasPermissions(this@MyVideoUpload, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                pathToStoredVideo = getRealPathFromURIPath(uri, this@MyVideoUpload)
                Log.d(TAG, "Recorded Video Path " + pathToStoredVideo!!)
                if (uri != null) {
                    // Tinting the upload icon with the primary colour marks that a file is
                    // selected.
                    imgUpload?.imageTintList = resources.getColorStateList(R.color.colorPrimary)
                }
            } else {
                EasyPermissions.requestPermissions(this@MyVideoUpload, getString(R.string.read_file), READ_REQUEST_CODE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else if (resultCode == RESULT_OK &&
                requestCode == PICK_FILE_REQUEST) {
            // Without an intent there is no uri, so uri and pathToStoredVideo keep their earlier
            // values.
            if (intent == null) {
                //no data present
                return
            }
            val selectedFileUri = intent?.data
            uri = selectedFileUri
            // Picked files go through Utils.getPath, while recordings use getRealPathFromURIPath
            // below.
            pathToStoredVideo = Utils.getPath(this, uri!!)
            Log.i(TAG, "Selected File Path: " + pathToStoredVideo)
            if (uri != null) {
                imgUpload?.imageTintList = resources.getColorStateList(R.color.colorPrimary)
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the given uri; managedQuery ties the cursor to
     * the activity's lifecycle.
     */
    fun getPath(uri: Uri): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(uri, projection, null, null, null)
        val column_index: Int = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the system result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@MyVideoUpload)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // This runs for any granted request code, but does work only when a uri was already stored
        // and storage permission is now held.
        if (uri != null && EasyPermissions.hasPermissions(this@MyVideoUpload, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pathToStoredVideo = getRealPathFromURIPath(uri, this@MyVideoUpload)
            Log.d(TAG, "Recorded Video Path " + pathToStoredVideo!!)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial is only logged; pathToStoredVideo keeps its previous value.
        Log.d(TAG, "User has denied requested permission")
    }

    /**
     * Without a selected file, or with one whose path could not be found, it asks for a file.
     */
    private fun uploadVideoToServer(pathToVideoFile: String?, type: String) {
        if (pathToVideoFile == null) {
            Toast.makeText(this@MyVideoUpload, "Select File", Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(pathToVideoFile)
        val data: MultipartBody.Part
        val requestBody: RequestBody?
        if (type == "video") {
            requestBody = RequestBody.create(MediaType.parse("video/*"), file)
            data = MultipartBody.Part.createFormData("fileimagevideo", file.name, requestBody)
        } else {
            requestBody = RequestBody.create(MediaType.parse("audio/*"), file)
            data = MultipartBody.Part.createFormData("fileimagevideo", file.name, requestBody)
        }
        // The user id comes from preferences under Constants.KEY_USER_ID_PREF and travels as a
        // plain form field.
        val userId = MultipartBody.Part.createFormData("user_id", PreferenceStore.getPreference(this).getString(
            Constants.KEY_USER_ID_PREF))

        val fileType = MultipartBody.Part.createFormData("type",type)
        // Title and description are trimmed, so leading and trailing spaces are not sent.
        val mTitle = edtVideoTitle.text.toString()
        val title = MultipartBody.Part.createFormData("title",mTitle.trim())
        val mdescription = edtVideoDescription.text.toString()
        val description = MultipartBody.Part.createFormData("content", mdescription.trim())
        // Each callback below hides this progress dialog as its first step.
        MyProgressDialog.showPDialog(this@MyVideoUpload)
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        // A 600-second read timeout lets the server wait up to ten minutes between response bytes,
        // and BODY logging writes full request and response bodies to the log.
        val httpClient = OkHttpClient().newBuilder().
                readTimeout(600, TimeUnit.SECONDS).
                addInterceptor(logging)
        // A fresh client and Retrofit instance are built on every upload; the scalars converter,
        // listed before Gson, hands the Callback<String> body over as raw text.
        val adapter = Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
        val api = adapter.create(APIService::class.java)
        api.uploadNews(data, fileType, title, description, userId).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                MyProgressDialog.hidePDialog()
                // A non-2xx reply only hides the dialog and shows nothing to the user.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        Log.i("onSuccess", response.body().toString())
                        val jsonObject = JSONObject(response.body().toString())
                        // optString returns "" for a missing key, so a reply without a status
                        // takes the else branch and shows an empty toast.
                        val status = jsonObject.optString(Constants.KEY_STATUS)
                        val message = jsonObject.optString("message")
                        if (status == Constants.STATUS_SUCCESS) {
                            Toast.makeText(this@MyVideoUpload,message, Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            Toast.makeText(this@MyVideoUpload,message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response")
                    }
                }
            }

            // Transport errors end up here, and the user only sees the generic connection message.
            override fun onFailure(call: Call<String>, t: Throwable) {
                MyProgressDialog.hidePDialog()
                Toast.makeText(this@MyVideoUpload,"Unable to connect to the server", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * With no cursor from the resolver this falls back to the uri's path component; otherwise it
     * reads the DATA column of the first row and closes the cursor.
     */
    private fun getRealPathFromURIPath(contentURI: Uri?, activity: Activity): String {
        val contentResolver: ContentResolver = activity.contentResolver
        val cursor = contentResolver.query(contentURI!!, null, null, null, null)
        return if (cursor == null) {
            contentURI.path
        } else cursor.use {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)
            cursor.getString(idx)
        }
    }

    override fun onResume() {
        super.onResume()
        // The type is read again on every resume; "audio" hides the add-video label, while other
        // values leave it as the layout set it.
        mUploadingType = PreferenceStore.getPreference(this).getString("upload_type")
        if (mUploadingType == "audio"){
            tvAddVideo.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
