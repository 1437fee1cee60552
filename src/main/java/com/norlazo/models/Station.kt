/*
 * Holds one station's name, image, stream and feed addresses, and two optional flags.
 */
package com.norlazo.models

/**
 * stationInd alone is mutable; both Boolean flags default to false but also accept null.
 */
data class Station(
    var stationInd: Int = 0,
    val stationName: String,
    val stationSelectorImageURL: String?,
    val stationLogoImageURL: String?,
    val defaultCoverImageURL: String?,
    val streamURL: String?,
    val backgroundImageURL: String?,
    val feedURL: String?,
    val useITunesArtwork: Boolean? = false,
    val isDefaultStation: Boolean? = false
)
