/*
 * An immutable pair of a URL string and a list of Podcast entries.
 */
package com.prinorel.core.services

import com.prinorel.core.models.view_models.Podcast

class PodCastItem (
    val url: String,
    val content: List<Podcast>
)
