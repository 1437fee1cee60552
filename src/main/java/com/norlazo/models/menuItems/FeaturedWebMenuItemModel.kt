/*
 * Menu entry adding a nullable web address and a nullable FeaturedWebMoreInfo to the shared
 * MenuItemModel fields.
 */
package com.norlazo.models.menuItems

import com.norlazo.models.FeaturedWebMoreInfo

data class FeaturedWebMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val url: String?,
    val moreInfo: FeaturedWebMoreInfo?
) : MenuItemModel()
