/*
 * One on-demand entry; only title is non-null, and useITunesArtwork defaults to false.
 */
package com.norlazo.models

data class OnDemandItem(
    val title: String,
    val pageType: String?,
    val feedURL: String?,
    val backgroundImageURL: String?,
    val useITunesArtwork: Boolean? = false
) {
}
