/*
 * Menu entry adding a nullable web address to the shared MenuItemModel fields.
 */
package com.norlazo.models.menuItems

data class ExternalWebMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val url: String?
) : MenuItemModel()
