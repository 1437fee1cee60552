package com.norlazo.models.menuItems

/**
 * The MenuItem model representing data for doing CallerAlert/CallerPaging
 */
data class ShoutOutMenuItemModel(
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
     * Specific info used for the CallerAlert/CallerPaging submission
     */
    val moreInfo: ShoutOutInfoModel?
) : MenuItemModel()
