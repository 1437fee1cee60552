/*
 * Menu entry adding a required, non-null feed address to the shared fields.
 */
package com.norlazo.models.menuItems

data class BibleVerseMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val feedURL: String
) : MenuItemModel()
