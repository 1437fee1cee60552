package com.norlazo.models.menuItems

import org.json.JSONObject

/**
 * The MenuItem model representing data for displaying general information/notices
 */
data class NoticesMenuItemModel(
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
     * A generic JSONObject that holds data for rendering notices.  The client should expect and support the contents/types
     * that they expect to be provided in the JSONObject.
     */
    val moreInfo: JSONObject?
) : MenuItemModel()
