/*
 * Turns each JSON menu entry into the MenuItemModel subclass named by its "pageType" string, for
 * use as a Gson JsonDeserializer. Each recognised type is parsed by a new Gson instance straight
 * into its own class. Player entries also get a station index from a counter held on this
 * instance, so their numbering follows the order in which Gson visits them. An absent or unknown
 * page type yields a placeholder web page, while any exception during parsing yields null.
 */
package com.norlazo.utils

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.norlazo.models.menuItems.AlarmMenuItemModel
import com.norlazo.models.menuItems.BibleVerseMenuItemModel
import com.norlazo.models.menuItems.ExternalWebMenuItemModel
import com.norlazo.models.menuItems.FeaturedWebMenuItemModel
import com.norlazo.models.menuItems.InternalWebMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.NoticesMenuItemModel
import com.norlazo.models.menuItems.OnDemandMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.RecentSongsMenuItemModel
import com.norlazo.models.menuItems.ShoutOutMenuItemModel
import com.norlazo.models.menuItems.SleepTimerMenuItemModel
import com.norlazo.models.menuItems.SocialMenuItemModel
import com.norlazo.models.menuItems.StationsMenuItemModel

import java.lang.reflect.Type

/**
 * Deserialiser for menu item objects
 */
class MenuItemDeserialiser : JsonDeserializer<MenuItemModel> {

    /**
     * Counts player entries with a station that this instance has numbered so far. It is never
     * reset, so reusing one instance for a second parse continues numbering where the first parse
     * stopped.
     */
    private var stationCount = 0

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): MenuItemModel? {

        Log.d("MenuItemDeserialiser", json?.toString())

        try {
            // A JSON element that is not an object throws here, and the catch below turns that
            // into a null result.
            val jsonObject = json?.asJsonObject

            val pageTypeString = jsonObject?.get("pageType")?.asString
            // An absent pageType skips the switch and ends at the placeholder below.
            if (pageTypeString != null) {
                when (pageTypeString) {
                    "SOCIAL" ->
                        return Gson().fromJson(jsonObject, SocialMenuItemModel::class.java)
                    "PLAYER" -> {
                        val model = Gson().fromJson(
                            jsonObject,
                            PlayerMenuItemModel::class.java
                        )
                        // Each player entry gets the next station index
                        val station = model?.station
                        if (station != null) {
                            // Post-increment hands out 0, then 1, then 2 to three player entries
                            // in order. A player entry without a station takes no index.
                            station.stationInd = stationCount++
                        }
                        return model
                    }
                    "EXTERNAL_WEB_PAGE" ->
                        return Gson().fromJson(jsonObject, ExternalWebMenuItemModel::class.java)
                    "ALARM" -> return Gson().fromJson(
                        jsonObject,
                        AlarmMenuItemModel::class.java
                    )
                    "NOTICES" -> return Gson().fromJson(
                        jsonObject,
                        NoticesMenuItemModel::class.java
                    )
                    "FEATURED_WEB_PAGE" ->
                        return Gson().fromJson(jsonObject, FeaturedWebMenuItemModel::class.java)
                    "SLEEP_TIMER" -> return Gson().fromJson(
                        jsonObject,
                        SleepTimerMenuItemModel::class.java
                    )
                    "BIBLE_VERSE" ->
                        return Gson().fromJson(jsonObject, BibleVerseMenuItemModel::class.java)
                    "ONDEMAND" ->
                        return Gson().fromJson(jsonObject, OnDemandMenuItemModel::class.java)
                    "RECENT_SONGS" ->
                        return Gson().fromJson(jsonObject, RecentSongsMenuItemModel::class.java)
                    "WEB_PAGE" ->
                        return Gson().fromJson(jsonObject, InternalWebMenuItemModel::class.java)
                    "STATIONS" ->
                        return Gson().fromJson(jsonObject, StationsMenuItemModel::class.java)
                    "SHOUTOUT" ->
                        return Gson().fromJson(jsonObject, ShoutOutMenuItemModel::class.java)
                    else -> {
                        // Unknown page type: fall through to the default page below
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The caller receives null for this entry, not the placeholder page.
            return null
        }

        // Placeholder page for entries with no usable pageType, built with the WEB_PAGE type, the
        // title "No pageType" and the "icon_padlock" icon.
        return InternalWebMenuItemModel("WEB_PAGE", PageType.WEB_PAGE, "No pageType", "icon_padlock")
    }

}
