/*
 * Callback through which CustomAppPermission reports whether every needed permission is granted.
 */
package com.rentemex.prnews.utils

interface SyncAllPermissionsCallback {

    fun onSuccess(isSuccess: Boolean)
}
