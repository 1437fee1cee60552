package com.norlazo.models.menuItems

import com.norlazo.models.SocialItem

/**
 * The MenuItem model representing the station's social buttons
 */
data class SocialMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val socialButtons: List<SocialItem>
) : MenuItemModel()
