package com.prinorel.core.network.responses.podcasts

/**
 * One episode of a podcast feed.
 */
interface PodcastInterface {
    val title: String?
    val description: String?
    val imageUrl: String?
    val streamUrl: String?
}
