/*
 * Holds one ad code string, taken from the feed's advertising list.
 */
package com.norlazo.models

data class AdvertisingModel(val adCode: String)
