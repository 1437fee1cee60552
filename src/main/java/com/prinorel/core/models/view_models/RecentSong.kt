/*
 * Recent-list song whose thumbnail falls back to the current station's default cover when its own
 * URL is null or empty.
 */
package com.prinorel.core.models.view_models

import com.prinorel.core.services.StationManager

class RecentSong internal constructor(val title: String? = null, val artist: String? = null, val thumbnailUrl: String? = null) {
    val thumbnail: String?
        get() = if (thumbnailUrl != null && thumbnailUrl.isNotEmpty()) {
            thumbnailUrl
        } else StationManager.getCurrentStation().defaultCoverImageURL
}
