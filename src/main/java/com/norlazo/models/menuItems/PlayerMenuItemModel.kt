package com.norlazo.models.menuItems

import com.norlazo.models.Station

/**
 * The MenuItem model representing data for loading and starting the audio player
 */
data class PlayerMenuItemModel(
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
     * The station model used to initialize the audio player
     */
    val station: Station
) : MenuItemModel()
