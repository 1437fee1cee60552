package com.norlazo.models.menuItems

/**
 * The shout-out page's header image, sample audio, name prompt flag and upload address.
 */
data class ShoutOutInfoModel(
    val imageURL: String?,
    val shoutOutAudioURL: String?,
    val requestUserName: Boolean?,
    val uploadURL: String?
)
