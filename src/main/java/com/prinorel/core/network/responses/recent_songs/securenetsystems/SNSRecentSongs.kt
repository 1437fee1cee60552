package com.prinorel.core.network.responses.recent_songs.securenetsystems

import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

/**
 * The SNS play history XML:
 * `<playHistory><song><title/><artist/><albumArt/></song>...</playHistory>`.
 */
@Xml(name = "playHistory")
class SNSRecentSongs : RecentSongsInterface {
    @Element(name = "song")
    @JvmField
    var songs: MutableList<SNSSong>? = null

    override fun hasContent() = !songs.isNullOrEmpty()

    override fun fetchSongs(): List<RecentSongsInterface.Song>? = songs
}

@Xml(name = "song")
class SNSSong : RecentSongsInterface.Song {
    @PropertyElement(name = "title")
    override var title: String? = null

    @PropertyElement(name = "artist")
    override var artist: String? = null

    @PropertyElement(name = "albumArt")
    override var thumbnailUrl: String? = null
}
