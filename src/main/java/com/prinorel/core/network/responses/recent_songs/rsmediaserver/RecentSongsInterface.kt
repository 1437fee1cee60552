package com.prinorel.core.network.responses.recent_songs.rsmediaserver

/**
 * A recent songs feed, whatever its format; songs come newest first.
 */
interface RecentSongsInterface {
    fun hasContent(): Boolean

    fun fetchSongs(): List<Song>?

    interface Song {
        val title: String?
        val artist: String?
        val thumbnailUrl: String?
    }
}
