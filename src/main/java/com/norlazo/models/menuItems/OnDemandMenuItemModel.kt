package com.norlazo.models.menuItems

import com.norlazo.models.OnDemandItem

/**
 * The MenuItem model representing data for displaying on-demand audio content
 */
data class OnDemandMenuItemModel(
    /**
     * The title of the menu item
     */
    override val title: String,

    /**
     * The PageType for rendering this item
     */
    override val pageType: PageType,

    /**
     * The iconKey for the left side of the menu item
     */
    override val iconKey: String,

    /**
     * The URL to use as the background for the menu item
     */
    val backgroundImageURL: String?,

    /**
     * The on-demand sections of this menu item
     */
    val sections: List<OnDemandItem>
) : MenuItemModel()
