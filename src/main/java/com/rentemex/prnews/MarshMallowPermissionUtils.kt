/*
 * Wraps the runtime check and request for two permissions, the camera and reading external
 * storage. Each check compares checkSelfPermission with PERMISSION_GRANTED and returns at once.
 * Each request asks for a single permission and returns before the user answers. Callers are
 * expected to check first and request only when the check gives false.
 */
package com.rentemex.prnews

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Checks and requests the camera and storage permissions; the results come back to the activity
 * under the request codes below.
 */
object MarshMallowPermissionUtils {

    /**
     * The two codes differ so that one result handler can tell the camera answer from the storage
     * answer. Giving both the same value would make the answers indistinguishable.
     */
    const val CAMERA_PERMISSION_REQUEST_CODE = 1
    const val EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE = 2

    fun checkPermissionForCamera(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionForCamera(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
    }

    fun checkPermissionToReadExternalStorage(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionToReadExternalStorage(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE)
    }
}
