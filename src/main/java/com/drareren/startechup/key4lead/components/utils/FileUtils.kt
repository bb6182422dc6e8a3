/*
 * Image file helpers: a key4lead folder under public DCIM, timestamped .jpg names, a Uri form
 * chosen by API level, and a lookup of a content Uri's file path.
 */
package com.drareren.startechup.key4lead.components.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import java.io.File
import java.util.Date

object FileUtils {

    fun getImageRootOrCreate(): File {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "key4lead")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdir creates only this last folder level, and its result is not checked.
            mediaStorageDir.mkdir()
        }
        return mediaStorageDir
    }

    fun createNewImagePath(): File {
        val rootPath = getImageRootOrCreate()
        // The name is the current epoch time in milliseconds, so two calls within one millisecond
        // produce the same file.
        val timeStamp = Date().time
        return File(rootPath, "$timeStamp.jpg")
    }

    fun uriFromFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(context, "com.drareren.startechup.key4lead.provider", file)
        else
            Uri.fromFile(file)
    }

    /**
     * A null Uri gives an empty string, while a null cursor or an empty result gives null.
     */
    fun getPathFromURI(context: Context, contentUri: Uri?): String? {
        if (contentUri != null) {
            val cursor: Cursor? = context.getContentResolver().query(contentUri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            var res: String? = null
            cursor?.use {
                if (it.moveToFirst()) {
                    val column_index: Int = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    res = it.getString(column_index)
                }
            }
            return res
        }
        return ""
    }

}
