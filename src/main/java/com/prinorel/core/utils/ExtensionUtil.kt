/*
 * Writes a Bitmap out as image bytes, either to a plain file path as JPEG at quality 80 or into
 * the shared MediaStore images collection, where it returns the new content Uri. The MediaStore
 * path inserts a row first, then streams the compressed bitmap into it, and deletes the row again
 * if compression fails, so callers such as the share flow get either a filled entry or null.
 */
package com.prinorel.core.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileOutputStream

/**
 * Creates the file if it is missing and otherwise overwrites it; the parent directory must already
 * exist, because createNewFile does not make directories and throws when they are absent.
 */
fun Bitmap.saveFile(path: String) {
    val imagePath = File(path)
    if (!imagePath.exists()) {
        imagePath.createNewFile()
    }
    // use closes the stream even if compress throws, and flush runs before that close.
    FileOutputStream(imagePath).use { fos ->
        this.compress(Bitmap.CompressFormat.JPEG, 80, fos)
        fos.flush()
    }
}


/**
 * Returns null when the insert fails, when no output stream can be opened, or when compression
 * reports failure; a null displayName leaves the name to the provider.
 */
fun Bitmap.addToMediaStore(
    context: Context,
    format: Bitmap.CompressFormat,
    mimeType: String,
    displayName: String?
): Uri? {
    val relativeLocation = Environment.DIRECTORY_PICTURES
    val contentValues = ContentValues()

    if (displayName != null) {
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
    }
    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

    // RELATIVE_PATH is only available from Android Q
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Before Android Q the row carries no relative path, so the provider picks the location.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
    }

    val resolver = context.contentResolver

    val uri =
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

    uri?.let {
        // If the provider gives no stream, the function goes on to the final return null.
        var stream = resolver.openOutputStream(it)
        stream?.let { s ->
            if (!s.use { out -> compress(format, 95, out) }) {
                // Removes the empty row left by a failed compress, so no blank entry stays in the
                // images collection.
                resolver.delete(it, null, null)
                return null
            }
            return uri
        }
    }
    return null
}
