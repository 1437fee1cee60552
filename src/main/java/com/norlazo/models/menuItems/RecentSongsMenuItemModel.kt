package com.norlazo.models.menuItems

/**
 * The MenuItem model representing data for performing actions with recent songs history
 */
data class RecentSongsMenuItemModel(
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
     * Determine if album artwork should be fetched via the iTunes api when displaying the recent songs list
     */
    val useITunesArtwork: Boolean? = false
) : MenuItemModel()
