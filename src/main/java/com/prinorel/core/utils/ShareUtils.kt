/*
 * Opens URIs in other apps and shares a remote image together with text. shareImage downloads the
 * image with Picasso, saves it into MediaStore through addToMediaStore, and offers an ACTION_SEND
 * chooser that carries the content Uri and the text. Picasso calls back later on the main thread,
 * so the Context is held weakly, and the share is dropped if the Context is gone by then.
 */
package com.prinorel.core.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.prinorel.core.RadioServersSkinsApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.lang.ref.WeakReference

/**
 * Starts from the application context, hence NEW_TASK; there is no catch, so an
 * ActivityNotFoundException for a URI no app handles reaches the caller.
 */
fun shareViewUri(uri: String) {
    RadioServersSkinsApp.applicationContext().startActivity(
        Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** Picasso holds targets weakly: this keeps the last share's target alive until it is called. */
private var shareTarget: Target? = null

/**
 * Each call overwrites shareTarget with its own target. Nothing is shown if loading fails, if the
 * Context has been released, or if saving to MediaStore returns null.
 */
fun shareImage(
    weakContext: WeakReference<Context>,
    url: String,
    content: String?,
    displayTitle: String? = "image"
) {

    // The request is made on the application context, so Picasso's request does not hold the
    // caller's Context.
    Picasso.with(RadioServersSkinsApp.applicationContext()).load(url).into(object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            weakContext.get()?.let {

                bitmap?.let { bitmap ->

                    bitmap.addToMediaStore(
                        it,
                        Bitmap.CompressFormat.JPEG,
                        "image/jpeg",
                        displayTitle
                    )?.let { uri ->
                        val share = Intent()
                        share.action = Intent.ACTION_SEND
                        share.putExtra(Intent.EXTRA_TEXT, content)
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.type = "image/jpeg"
                        // Lets the app chosen in the chooser read the content Uri.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        it.startActivity(
                            Intent.createChooser(
                                share,
                                "Send to"
                            )
                        )
                    }
                }


            }
        }

        override fun onBitmapFailed(errorDrawable: Drawable?) {
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }.also { shareTarget = it })
}
