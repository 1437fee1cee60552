package com.norlazo.models.menuItems

/**
 * The MenuItem model representing data for displaying internal URLs in a WebView (ie pages hosted on the server instance being used)
 */
data class InternalWebMenuItemModel(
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
     * The URL to be displayed in the web browser
     */
    val url: String?
) : MenuItemModel()
