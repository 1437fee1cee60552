package com.norlazo.models.menuItems

/**
 * Base of every menu item model of the feed; MenuItemDeserialiser picks the concrete class from
 * pageType.
 */
abstract class MenuItemModel {
    abstract val title: String
    abstract val pageType: PageType
    abstract val iconKey: String
}
