/*
 * Lets the user choose an image from the camera or the gallery, give it a title and description,
 * and POST all three with the user id to an upload endpoint. Tapping the preview opens a chooser
 * dialog, and each source first checks its runtime permission. A denied check requests the
 * permission, and onRequestPermissionsResult retries the same source once it is granted.
 * onActivityResult stores the picked image in selectedThumbBitmap and shows it. The upload button
 * runs validation, then uploadImageWs encodes the bitmap into mImage, queues a Volley request and
 * handles the status returned by the server.
 */
package com.rentemex.prnews.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.rentemex.prnews.App.AppController
import com.rentemex.prnews.Constants
import com.rentemex.prnews.MarshMallowPermissionUtils
import com.rentemex.prnews.PreferenceStore
import com.rentemex.prnews.R
import com.rentemex.prnews.Utils
import com.rentemex.prnews.utils.BaseActivity

import java.io.FileNotFoundException
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_upload_image.*

import org.json.JSONException
import org.json.JSONObject

class UploadImageActivity : BaseActivity() {
    /**
     * Null until a camera or gallery result arrives, and replaced by each later pick; validation
     * refuses to upload while it is null.
     */
    var selectedThumbBitmap: Bitmap? = null
    /**
     * Text form of the bitmap from Utils.getStringImage, filled just before each request and sent
     * as the fileimagevideo field; it starts empty.
     */
    var mImage:String=""
    override fun handleListener() {
        // The request is sent only after validation passes, so both fields are non-blank and an
        // image has been picked.
        btnUpload.setOnClickListener {
            if (validation()){
                uploadImageWs()
            }
        }
        back.setOnClickListener {
            finish()
        }
    }

    override fun onClick(v: View?) {
    }

    override fun getIds() {
    }

    override fun initializations() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_image)
        imgSelectImageUpload.setOnClickListener {
            selectThumbLayout()
        }

    }
    private fun uploadImageWs() {
        if (selectedThumbBitmap != null) {
            val image = selectedThumbBitmap
            mImage = Utils.getStringImage(image!!)
        }
        showProgress("Updating...")
        // The anonymous subclass overrides getParams so that the title, description, type, user id
        // and image go in the POST body as form parameters.
        val stringRequestCall = object : StringRequest(Request.Method.POST, Constants.UPLOAD_FILE, Response.Listener { response ->

            try {
                // The progress indicator is hidden before parsing, so it is already gone if the
                // JSONException branch runs.
                hideProgress()
                if (response != null) {
                    Log.e("res",response.toString())
                    val jsonResObject = JSONObject(response)
                    // Both values default to empty when a key is absent, and an empty status falls
                    // through to "Try Again". For example, a failure status with message "x" shows
                    // "x" and leaves the screen open for another attempt.
                    var status: String? = ""
                    var message: String? = ""
                    if (jsonResObject.has(Constants.KEY_STATUS)) {
                        status = jsonResObject.getString(Constants.KEY_STATUS)
                    }
                    if (jsonResObject.has("message")) {
                        message = jsonResObject.getString("message")
                    }
                    if (status == Constants.STATUS_SUCCESS) {

                        showToast(message!!)
                        // Only a success status closes the screen.
                        finish()

                    } else if (status == Constants.STATUS_FAILURE) {
                        showToast(message!!)
                    } else {
                        showToast("Try Again")
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
                showToast("Try Again")
            }

        }, Response.ErrorListener { volleyError ->
            hideProgress()
            // Transport and HTTP errors show Volley's own message instead of a server status.
            Toast.makeText(applicationContext, volleyError.message, Toast.LENGTH_LONG).show()
        }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                //Creating parameters
                val params = HashMap<String, String>()

                //Adding parameters
                params["title"] = edtImageTitle.text.toString().trim()
                params["content"] = edtImageDescription.text.toString().trim()
                params["type"] ="image"
                // The user id is read from preferences each time the parameters are built, not
                // cached in the activity.
                params["user_id"] = PreferenceStore.getPreference(this@UploadImageActivity).getString(Constants.KEY_USER_ID_PREF)
                params["fileimagevideo"] =mImage

                // Volley calls getParams when it builds the body, so the field text is read at
                // that point rather than when the button is pressed.
                Log.e(" params", params.toString())
                return params
            }
        }
        AppController.getInstance()?.addToRequestQueue(stringRequestCall)
    }
    private fun takeImageFromCamera() {
        // Without the permission this only requests it; the grant comes back through
        // onRequestPermissionsResult, which calls this method again to launch the camera.
        if (MarshMallowPermissionUtils.checkPermissionForCamera(this)) {
            val cameraPickerIntent: Intent
            // With no output URI given, the camera app returns a small bitmap in the result extras
            // under "data", which onActivityResult reads.
            cameraPickerIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraPickerIntent, Constants.CAMERA_REQUEST_CODE)
        } else {
            MarshMallowPermissionUtils.requestPermissionForCamera(this)
        }
    }

    private fun pickImageFromGallery() {
        if (MarshMallowPermissionUtils.checkPermissionToReadExternalStorage(this)) {
            val galleryPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
            galleryPickerIntent.type = "image/*"
            startActivityForResult(galleryPickerIntent, Constants.GALLERY_REQUEST_CODE)
        } else {
            MarshMallowPermissionUtils.requestPermissionToReadExternalStorage(this)
        }
    }
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Only the first grant result is checked, and an empty array, as from an interrupted
            // request, is treated as a denial.
            MarshMallowPermissionUtils.CAMERA_PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeImageFromCamera()
            } else {
                // Explain to the user that the feature is unavailable because
                // the features requires a permission that the user has denied.
                openAlertDialog(R.string.camera_access_denied, R.string.camera_denied_marsh)
            }
            MarshMallowPermissionUtils.EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery()
            } else {
                // Explain to the user that the feature is unavailable because
                // the features requires a permission that the user has denied.
                openAlertDialog(R.string.storage_access_denied, R.string.storage_denied_marsh)

            }
        }
    }
    fun selectThumbLayout(){
        val alertDialogBuilder = AlertDialog.Builder(this@UploadImageActivity)
        val dialogView = LayoutInflater.from(this@UploadImageActivity).inflate(R.layout.popup_select_thumb_layout, null)
        alertDialogBuilder.setView(dialogView)

        // show() returns the dialog, so the two button handlers can dismiss it after starting a
        // pick.
        val alertDialog = alertDialogBuilder.show()

        val cameraButton = dialogView.findViewById<TextView>(R.id.cameraButton)
        val galleryButton = dialogView.findViewById<TextView>(R.id.galleryButton)

        cameraButton.setOnClickListener {
            takeImageFromCamera()
            alertDialog.dismiss()
        }

        galleryButton.setOnClickListener {
            pickImageFromGallery()
            alertDialog.dismiss()
        }
    }
    private fun openAlertDialog(title: Int, message: Int) {
        val alertDialogBuilder = AlertDialog.Builder(this@UploadImageActivity)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        // The user must tap Ok to close the dialog; the null listener only dismisses it.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("Ok", null)
        alertDialogBuilder.show()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous bitmap and preview unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Constants.CAMERA_REQUEST_CODE) {
                if (data == null) {
                    Toast.makeText(this, "unable_to_fetch_data", Toast.LENGTH_SHORT).show()
                    return
                }

                selectedThumbBitmap = data.extras!!.get("data") as Bitmap
                imgSelectImageUpload.setImageBitmap(selectedThumbBitmap)


            } else if (requestCode == Constants.GALLERY_REQUEST_CODE) {

                if (data == null) {
                    Toast.makeText(this, "unable_to_fetch_data", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    val inputStream = contentResolver.openInputStream(data.data!!)
                    val option = BitmapFactory.Options()
                    // This pass reads only the dimensions into option, without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    option.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(inputStream, null, option)
                    inputStream?.close()
                    Log.d("Actual size", option.outWidth.toString() + "   " + option.outHeight)
                    // The decoder reports -1 for the size when the stream is not a readable image.
                    if (option.outWidth == -1 || option.outHeight == -1) {
                        Toast.makeText(this, "unable_to_fetch_data", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val sizeInDp = 100 //sample dp
                    val finalSizeInPixel = Utils.dpToPx(this, sizeInDp)

                    // Images that fit inside the target size on both sides keep the default
                    // inSampleSize of 1 and decode at full size.
                    if (option.outWidth > finalSizeInPixel || option.outHeight > finalSizeInPixel) {
                        val height = option.outHeight
                        var highestNumber = option.outWidth
                        if (height > highestNumber) {
                            highestNumber = height
                        }
                        // Downsample by the larger side relative to the target size
                        option.inSampleSize = highestNumber / finalSizeInPixel
                    }
                    // Resetting this flag is required, or the second decode would return no
                    // bitmap.
                    option.inJustDecodeBounds = false
                    // The first stream was consumed by the bounds-only pass, so a fresh stream is
                    // opened for the real decode, and closed after it.
                    selectedThumbBitmap = contentResolver.openInputStream(data.data!!).use {
                        BitmapFactory.decodeStream(it, null, option)
                    }
                    imgSelectImageUpload.setImageBitmap(selectedThumbBitmap)

                } catch (e: FileNotFoundException) {
                    // Only a missing file is caught here; the toast reuses the text shown on the
                    // other failed pick paths.
                    Toast.makeText(this, "unable_to_fetch_data", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

            }
        }
    }
    fun validation():Boolean{
        // Trimming makes whitespace-only input count as empty. The checks run in order (title,
        // description, image), and the first failure focuses its field or shows a toast and stops.
        if (TextUtils.isEmpty(edtImageTitle.text.toString().trim())){
            edtImageTitle.requestFocus()
            edtImageTitle.setError("Please Enter Title")
            return false
        }
        if (TextUtils.isEmpty(edtImageDescription.text.toString().trim())){
            edtImageDescription.requestFocus()
            edtImageDescription.setError("Please Enter Description")
            return false
        }
        if (selectedThumbBitmap==null){
            showToast("Select Image")
            return false
        }
        return true
    }
}
