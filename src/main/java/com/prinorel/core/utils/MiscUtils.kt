/*
 * Launches other apps through implicit intents: a browser for a web URL, the SMS app, an email
 * chooser and the dialer, plus a helper that turns HTML into text. Most of these start from the
 * application context and so add FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in
 * order to start an activity. The dialer and SMS launches catch any exception and only log it,
 * while the web and email paths have no catch.
 */
package com.prinorel.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.util.Patterns

import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp

import timber.log.Timber

fun launchExternalWebPage(url: String?) {
    if (TextUtils.isEmpty(url))
        return

    if (url.isNullOrEmpty()) {
        Timber.e("goWebsite, url empty")
        return
    }

    // Verify that the URL is valid.
    if (!Patterns.WEB_URL.matcher(url).matches()) {
        Timber.e("goWebsite, url not valid")
        return
    }

    var strippedUrl = url
    if (!strippedUrl.startsWith("https://") && !strippedUrl.startsWith("http://")) {
        strippedUrl = "http://$url"
    }

    shareViewUri(strippedUrl)
}

/**
 * Opens a compose view addressed to number through an sms: URI; any failure, including having no
 * app that handles the intent, is logged and swallowed.
 */
fun launchSmsApp(number: String?) {
    try {
        val sms = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        RadioServersSkinsApp.applicationContext().startActivity(sms)
    } catch (e: Exception) {
        Log.e("launchSmsApp error:", e.toString())
    }
}

/**
 * The subject is the app name followed by " Email", and the chooser asks the user to pick a mail
 * client.
 */
fun sendEmail(context: Context, emailAddress: String?) {
    val intent = Intent(
        Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", emailAddress, null
        )
    )
    intent.putExtra(Intent.EXTRA_SUBJECT, RadioServersSkinsApp.applicationContext().getString(R.string.app_name) + " Email")
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(Intent.createChooser(intent, "Send Email"))
}

/**
 * Opens the dialer with the number filled in but does not place the call, so no CALL_PHONE
 * permission is needed; it returns true once startActivity returns without throwing.
 */
fun makeACall(number: String?): Boolean {
    var success = false
    try {
        val call = Intent(Intent.ACTION_DIAL)
            .setData(Uri.parse("tel://$number"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        RadioServersSkinsApp.applicationContext().startActivity(call)
        success = true
    } catch (e: Exception) {
        Log.e("error:", e.toString())
    }
    return success
}

/**
 * Null and empty input come back unchanged; other text goes through Html.fromHtml, which drops
 * tags and decodes entities. A URL-encoded "%26amp;" is first turned back into "&", so "A%26amp;B"
 * comes out as "A&B".
 */
fun String?.stripHtml(): String? {
    val html = this
    var parsedHtml = html
    if (TextUtils.isEmpty(html).not()) {
        if (html?.contains("%26amp;") == true) {
            parsedHtml = Html.fromHtml(html.replace("%26amp;", "&")).toString()
        } else {
            parsedHtml = Html.fromHtml(html).toString()
        }
    }

    return parsedHtml
}
