package com.norlazo.utils

import android.text.TextUtils

import com.norlazo.FeedManager
import com.norlazo.models.ChromeCastModel
import com.norlazo.models.SocialItem
import com.norlazo.models.Station
import com.norlazo.models.menuItems.BibleVerseMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.OnDemandMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.SocialMenuItemModel

object AppModelHelper {

    /**
     * @return the recent songs feed url from the json file
     */
    fun getRecentSongsFeedUrl(stationInd: Int = 0): String? {
        // Needs a PLAYER item in the station's menu. If there is none, the null lookup result
        // fails the cast and throws.
        val menu = getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel
        return menu.station.feedURL
    }

    /**
     * @return the url for the radio stream from the json file
     */
    fun getRadioStreamUrl(stationInd: Int = 0): String? {
        val menu = getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel
        return menu.station.streamURL
    }

    /**
     * Get the number of stations in the app
     */
    fun getStationCount(): Int =
            FeedManager.getAppModel()?.menuItems?.size ?: 1

    /**
     * Get the specific station
     */
    fun getStation(stationInd: Int): Station {
        val menu =
            getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel
        return menu.station
    }

    /**
     * Get the list of radio stations for this app
     */
    val stations: List<Station>
        get() {
            val stations = ArrayList<Station>()

            // Station i is read from outer menu list i, so the order of that list sets each
            // station's index.
            for (i in 0 until getStationCount()) {
                stations.add(getStation(i))
            }

            return stations
        }


    /**
     * @return a given station's name
     */
    @JvmStatic
    fun getStationName(stationInd: Int): String {
        val menu = getMenuItemModelByType(stationInd, PageType.PLAYER) as PlayerMenuItemModel
        return menu.station.stationName
    }


    /**
     * @return a given Podcast feed url
     */
    fun getPodcastFeedUrl(stationInd: Int, sectionInd: Int = 0): String? {
        // A station with no ONDEMAND item gives null rather than throwing, but a sectionInd past
        // the sections list throws.
        val menu = getMenuItemModelByType(stationInd, PageType.ONDEMAND) as OnDemandMenuItemModel?
        return menu?.sections?.get(sectionInd)?.feedURL
    }

    /**
     * @return the number of sections in the ondemand page
     */
    fun countOnDemandSections(stationInd: Int): Int {
        val menu = getMenuItemModelByType(stationInd, PageType.ONDEMAND) as OnDemandMenuItemModel?
        return menu?.sections?.size ?: 0
    }

    /**
     * @return a list of menuItems
     */
    fun getMenuItemsByStation(stationInd: Int = 0): List<MenuItemModel>? {
        // Each entry of menuItems is one station's whole menu, so stationInd indexes the outer
        // list. An index past its size throws.
        return FeedManager.getAppModel()?.menuItems?.get(stationInd)
    }

    /**
     * Returns the first item of the given type in the station's menu. Returns null when no app
     * model is loaded or the menu has no such item.
     */
    fun getMenuItemModelByType(stationInd: Int = 0, type: PageType): MenuItemModel? {
        getMenuItemsByStation(stationInd)?.let {
            for (model in it) {
                if (model.pageType == type) {
                    return model
                }
            }
        }
        return null
    }

    /**
     * @return the url for the pre-roll audio from the json file
     */
    val preRollAudioUrl: String?
        get() = FeedManager.getAppModel()?.preroll?.audio

    val preRollVideoUrl: String?
        get() = FeedManager.getAppModel()?.preroll?.video

    /**
     * @return true if chromecast has been configured
     */
    fun hasChromeCast(): Boolean {
        return chromeCastModel?.let {
            // TextUtils.isEmpty is true for null, so a null, empty or "NOT_REGISTERED" appId all
            // count as not configured.
            !TextUtils.isEmpty(it.appId) && !TextUtils.equals("NOT_REGISTERED", it.appId)
        } ?: false
    }


    /**
     * @return a chromecast model
     */
    val chromeCastModel: ChromeCastModel?
        get() = FeedManager.getAppModel()?.chromecast


    /**
     * @return a string of the advert's code
     */
    fun getAdvertContent(stationInd: Int): String? {
        // stationInd also indexes the advertising list, so each station's advert must sit at the
        // same position as its menu; a station past the list has none.
        return FeedManager.getAppModel()?.advertising?.getOrNull(stationInd)?.adCode
    }

    /**
     * @return if there are any adverts to be served in the feed
     */
    fun hasAdverts(stationInd: Int): Boolean {
        // Only a null adCode counts as no advert. An empty string still returns true.
        return getAdvertContent(stationInd) != null
    }


    /**
     * @return a Bible Verse url for a given station.
     */
    fun getBibleVersesUrl(stationInd: Int): String? {
        return (getMenuItemModelByType(
            stationInd,
            PageType.BIBLE_VERSE
        ) as BibleVerseMenuItemModel?)?.feedURL
    }

    /**
     * @return a list of Social Buttons
     */
    fun getSocialItems(stationInd: Int): List<SocialItem> {
        // Unlike the nullable lookups above, this throws when the station has no SOCIAL item.
        return (getMenuItemModelByType(
            stationInd,
            PageType.SOCIAL
        ) as SocialMenuItemModel).socialButtons
    }

}
