/*
 * Bulk runtime-permission request driven by the app's own manifest. init stores the callback,
 * collects the requested permissions that are dangerous and not yet granted, and either reports
 * success at once or asks for all of them under REQUEST_CODE. The user's answer reaches the
 * callback only when the activity passes the result arrays on to addPermissionsManifest. That
 * method reports true only when every requested permission was granted.
 */
package com.rentemex.prnews.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Asks at once for every dangerous permission that the manifest requests and that is not granted
 * yet. The activity forwards the result of request code 122 to addPermissionsManifest.
 */
class CustomAppPermission(activity: Activity) {

    /**
     * Set by init. A call to addPermissionsManifest before init reports to nobody.
     */
    private var callback: SyncAllPermissionsCallback? = null

    fun init(context: Context, activity: Activity, callback: SyncAllPermissionsCallback) {
        this.callback = callback
        val packageManager = context.packageManager
        // When the manifest requests no permissions this is null, which is treated as an empty
        // list.
        val requested = packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: emptyArray()
        val missing = requested.filter {
            isDangerous(packageManager, it) &&
                    ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // With nothing missing, success is reported synchronously and no dialog appears.
            callback.onSuccess(true)
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    fun addPermissionsManifest(permissions: Array<String>, grantResults: IntArray) {
        // One denial makes the whole answer false. An empty result, which the platform gives when
        // the request is interrupted, also counts as failure.
        val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        callback?.onSuccess(allGranted)
    }

    private fun isDangerous(packageManager: PackageManager, permission: String): Boolean {
        return try {
            val info = packageManager.getPermissionInfo(permission, 0)
            // Only the base bits of protectionLevel are compared, so flag bits above the base mask
            // do not hide a dangerous permission.
            info.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS
        } catch (e: PackageManager.NameNotFoundException) {
            // A permission name that the system does not know is treated as not dangerous and is
            // not asked for.
            false
        }
    }

    companion object {
        const val REQUEST_CODE = 122
    }
}
