/*
 * One station's display text and image URL, listed under ChromeCastModel.stations.
 */
package com.norlazo.models

data class ChromeCastStationModel(val title: String, val subTitle: String, val imageURL: String)
