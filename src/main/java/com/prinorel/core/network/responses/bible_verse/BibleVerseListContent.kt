/*
 * Gson target for the verse list JSON; the "item" array maps to verses, which may be absent.
 */
package com.prinorel.core.network.responses.bible_verse

import com.google.gson.annotations.SerializedName

data class BibleVerseListContent(
    val title: String,
    val self: String,
    val link: String,
    val description: String,
    val lastbuilddate: String,
    @SerializedName("item")
    val verses: List<Verse>?
)
