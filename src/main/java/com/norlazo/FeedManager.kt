/*
 * Holds one parsed app feed model in process-wide state and decides where its JSON comes from.
 * load prefers a copy saved in the app's files directory and falls back to a bundled asset, then
 * parses it with Gson using a custom deserializer for menu items. updateIfNecessary swaps in a
 * newer feed and writes its raw JSON to that same file, so the next load uses it. getAppModel
 * returns null until a load or update has produced a model.
 */
package com.norlazo

import android.content.Context
import android.content.res.AssetManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.norlazo.models.AppBaseModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.utils.MenuItemDeserialiser
import java.io.File
import java.io.IOException
import java.io.InputStream

object FeedManager {
    /**
     * Stays null if load catches an IOException or no feed text is found.
     */
    private var appModel: AppBaseModel? = null

    fun getAppModel(): AppBaseModel? = appModel


    /**
     * File name inside context.filesDir, written by updateIfNecessary and read back by
     * readLocally.
     */
    private const val FEED_FILENAME = "APP_FEED"


    fun load(context: Context, jsonFile: String) {
        try {
            //Populating the application model feed
            val appFeed = readLocally(context) ?: getDefaultFeedFromAssets(context, jsonFile)
            appModel = parseAppModel(appFeed)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun updateIfNecessary(context: Context, latestFeedJson: String) {
        // Only a feed that parses to a model replaces the current one and is saved for the next
        // load; a malformed one (an error page, say) is dropped.
        val latestModel = try { parseAppModel(latestFeedJson) } catch (e: JsonParseException) { null }
        latestModel?.let {
            this.appModel = it

            val file = File(context.filesDir, FEED_FILENAME)
            file.writeText(latestFeedJson)
        }
    }

    private fun parseAppModel(feedAsString: String?): AppBaseModel? {
        // Menu items are built by MenuItemDeserialiser instead of Gson's default reflection.
        val gson = GsonBuilder().registerTypeAdapter(MenuItemModel::class.java, MenuItemDeserialiser()).create()
        return if (feedAsString == null) {
            null
        } else {
            gson.fromJson(feedAsString, AppBaseModel::class.java)
        }
    }


    @Throws(IOException::class)
    private fun getDefaultFeedFromAssets(context: Context, jsonfile: String): String? {
        val assetManager: AssetManager? = context.assets
        assetManager?.let {
            val input: InputStream? = assetManager.open(jsonfile)
            input?.let {
                val size: Int = input.available()
                val buffer = ByteArray(size)
                input.read(buffer)
                input.close()

                return String(buffer)
            }
        }

        return null
    }


    @Throws(IOException::class)
    private fun readLocally(context: Context): String? {
        val file = File(context.filesDir, FEED_FILENAME)
        // A missing file gives null, which makes load fall back to the asset feed.
        return if (file.exists()) file.readText() else null
    }
}
