package com.prinorel.core.network.responses.recent_songs.rsmedia

import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

/**
 * The RSMedia recent songs XML: `<recentsongs><song><title/><artist/><image/></song>...</recentsongs>`.
 */
@Xml(name = "recentsongs")
class RSMediaRecentSongs : RecentSongsInterface {
    @Element(name = "song")
    @JvmField
    var songs: MutableList<RSMediaSong>? = null

    override fun hasContent() = !songs.isNullOrEmpty()

    override fun fetchSongs(): List<RecentSongsInterface.Song>? = songs
}

@Xml(name = "song")
class RSMediaSong : RecentSongsInterface.Song {
    @PropertyElement(name = "title")
    override var title: String? = null

    @PropertyElement(name = "artist")
    override var artist: String? = null

    @PropertyElement(name = "image")
    override var thumbnailUrl: String? = null
}
