/*
 * Shared UI helpers that map menu keys and social items to resources, convert dp to pixels, tint
 * drawables and color the status bar. The key and social lookups fall back to a default resource
 * instead of failing. The dp and drawable helpers resolve resources through the application
 * context from RadioServersSkinsApp.
 */
@file:JvmName("UiUtilsKt")

package com.prinorel.core.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Build.VERSION_CODES
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat

import com.norlazo.models.SocialItem
import com.norlazo.models.SocialItemType
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp

fun getValueInDp(dp: Float): Int {
    // toInt truncates the result, so 1.5dp at a density of 1.5 gives 2.25 and becomes 2 pixels.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, RadioServersSkinsApp.applicationContext().resources.displayMetrics).toInt()
}

/**
 * Any key not listed here falls back to the radio icon.
 */
fun menuIconResFromString(key: String) = when (key) {
    "icon_alarm" -> R.mipmap.icon_alarm_clock
    "icon_bible_verse" -> R.mipmap.ic_bible
    "icon_concert" -> R.mipmap.ic_tickets
    "icon_donate" -> R.mipmap.ic_donate
    "icon_gift" -> R.mipmap.icon_contest
    "icon_notices" -> R.mipmap.ic_notice
    "icon_padlock" -> R.mipmap.icon_padlock
    "icon_podcast" -> R.mipmap.icon_podcast
    "icon_radio" -> R.mipmap.icon_radio
    "icon_recent_songs" -> R.mipmap.icon_recent_songs
    "icon_shoutout" -> R.mipmap.icon_shoutout
    "icon_sleep_timer" -> R.drawable.ic_sleep_timer
    "icon_social" -> R.mipmap.icon_social
    "icon_stations" -> R.mipmap.icon_stations
    else -> R.mipmap.icon_radio
}

fun getColorResFromType(socialItem: SocialItem): Int {
    return when (socialItem.type) {

        SocialItemType.PHONE_NUMBER -> R.color.social_tel
        SocialItemType.SMS -> R.color.social_sms
        SocialItemType.EMAIL -> R.color.social_email
        // Web pages are matched by substring on moreInfo in the order listed, so the first domain
        // found wins. A URL that matches none of them gets the generic website color.
        SocialItemType.WEB_PAGE -> socialItem.moreInfo.let {
            when {
                it.contains("facebook.com") -> R.color.social_facebook
                it.contains("twitter.com") -> R.color.social_twitter
                it.contains("instagram.com") -> R.color.social_instagram
                it.contains("youtube.com") -> R.color.social_twitter
                it.contains("spotify.com") -> R.color.social_spotify
                else -> R.color.social_website
            }
        }
        else -> R.color.social_email
    }
}

fun getIconResFromType(socialItem: SocialItem): Int {

    return when (socialItem.type) {
        SocialItemType.PHONE_NUMBER -> R.drawable.ic_social_phone
        SocialItemType.SMS -> R.drawable.ic_social_sms
        SocialItemType.EMAIL -> R.drawable.ic_social_email
        // This uses the same ordered substring matching as getColorResFromType, so keep both
        // domain lists in step when adding a site.
        SocialItemType.WEB_PAGE -> socialItem.moreInfo.let {
            when {
                it.contains("facebook.com") -> R.drawable.ic_social_facebook
                it.contains("twitter.com") -> R.drawable.ic_social_twitter
                it.contains("instagram.com") -> R.drawable.ic_social_instagram
                it.contains("youtube.com") -> R.drawable.ic_social_youtube
                it.contains("spotify.com") -> R.drawable.ic_social_spotify
                else -> R.drawable.ic_social_website
            }
        }
        else -> R.drawable.ic_social_website
    }

}

fun getDrawableWithTint(drawableResId: Int, color: Int): Drawable? {
    // Returns null when the resource can't be loaded; otherwise it returns the loaded drawable
    // after tinting it through DrawableCompat.
    return AppCompatResources.getDrawable(RadioServersSkinsApp.applicationContext(), drawableResId)?.let { drawable ->
        DrawableCompat.wrap(drawable).let {
            DrawableCompat.setTint(it, color)
        }
        drawable
    }
}

fun configStatusBar(window: Window?) {
    // On versions below Lollipop, or with a null window, the status bar is left unchanged.
    if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
        if (window != null) {
            // The system-bar-background flag must be set and translucency cleared for
            // statusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = AppColorHelper.primaryColor
        }
    }
}
