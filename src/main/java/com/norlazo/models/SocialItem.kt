/*
 * One social entry: a title, a SocialItemType, and non-null extra text.
 */
package com.norlazo.models

data class SocialItem(
    val title: String,
    val type: SocialItemType,
    val moreInfo: String
) {
}
