package com.prinorel.core.network.responses.bible_verse

/**
 * One verse of the verse feed, with its image.
 */
data class Verse(
    val title: String?,
    val content: String?,
    val image: Image?
) {
    data class Image(val src: String)
}
