package com.norlazo.models.menuItems

/**
 * Holds only the shared menu fields; opens the station selector.
 */
data class StationsMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String
) : MenuItemModel()
