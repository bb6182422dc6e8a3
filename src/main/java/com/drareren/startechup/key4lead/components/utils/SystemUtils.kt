package com.drareren.startechup.key4lead.components.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

/**
 * Each check only reads whether the permission is held now; a missing one is asked for through
 * BaseActivity.requestPermission, which answers in onPermissionResult.
 */
object SystemUtils {

    fun isCameraUsagePermitted(activity: Activity): Boolean {
        return isPermitted(activity, Manifest.permission.CAMERA)
    }

    fun isReadStoragePermitted(activity: Activity): Boolean {
        return isPermitted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun isWriteStoragePermitted(activity: Activity): Boolean {
        return isPermitted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun isPermitted(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }
}
