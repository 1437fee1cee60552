/*
 * Root model Gson builds from the feed JSON; menuItems holds groups, each a list of menu items.
 */
package com.norlazo.models

import com.norlazo.models.menuItems.MenuItemModel

data class AppBaseModel(
    val configVersion: String,
    val appName: String,
    val appName2: String,
    val colors: ColorsModel,
    val preroll: PreRollModel?,
    val menuItems: List<List<MenuItemModel>>,
    val chromecast: ChromeCastModel?,
    val advertising: List<AdvertisingModel>?)
