/*
 * Contract for a podcast list: a content check, its podcasts and a feed URL.
 */
package com.prinorel.core.network.responses.podcasts

interface PodcastListInterface {
    fun hasContent(): Boolean

    fun fetchPodcasts(): List<PodcastInterface>

    val feedUrl: String
}
