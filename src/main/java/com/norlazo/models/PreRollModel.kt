/*
 * Pairs two non-null strings, audio and video, compared by value.
 */
package com.norlazo.models

data class PreRollModel(
    val audio: String,
    val video: String
) {
}
