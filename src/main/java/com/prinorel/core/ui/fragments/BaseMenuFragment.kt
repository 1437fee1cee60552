package com.prinorel.core.ui.fragments

import com.norlazo.models.menuItems.MenuItemModel

/**
 * A page opened from the drawer; NavDrawerConfig sets the menu item it was opened for.
 */
abstract class BaseMenuFragment : BaseFragment() {
    var menuItemModel: MenuItemModel? = null
}
