/*
 * Menu entry carrying only the title, page type and icon key MenuItemModel declares.
 */
package com.norlazo.models.menuItems

data class AlarmMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String
) : MenuItemModel()
