package com.norlazo.models.menuItems

/**
 * Holds only the shared menu fields.
 */
data class SleepTimerMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String
) : MenuItemModel()
