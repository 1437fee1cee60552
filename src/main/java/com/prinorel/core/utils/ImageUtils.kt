/*
 * Wraps Picasso in two helpers: one loads a URL into an ImageView, and the other downloads a URL
 * into Picasso's cache without showing it. Both do nothing when the context or the URL is null.
 */
package com.prinorel.core.utils

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.Picasso

import timber.log.Timber

/**
 * A fallbackResId of 0 means no placeholder or error image; any other id is used both while
 * loading and on failure.
 */
fun bindImagePicasso(context: Context?, imUrl: String?, into: ImageView, fallbackResId: Int = 0) {
    context?.let { ctx ->
        imUrl?.let {
            val creator = Picasso.with(ctx).load(it)
            if (fallbackResId != 0) {
                creator.error(fallbackResId).placeholder(fallbackResId)
            }
            creator.into(into)
        }
    }

}

fun preFetchImageIfNecessary(context: Context?, imagePath: String?) {
    context?.let { ctx ->
        imagePath?.let {
            // fetch only downloads into the cache, and the callback just logs the outcome, so a
            // failure has no effect beyond the log.
            Picasso.with(ctx).load(it).fetch(object : com.squareup.picasso.Callback {
                override fun onSuccess() {
                    Timber.d("onSuccess")
                }

                override fun onError() {
                    Timber.d("onError")
                }
            })
        }
    }
}
