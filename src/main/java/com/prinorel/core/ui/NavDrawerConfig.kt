/*
 * Builds the navigation drawer for the current station and turns drawer clicks into screen
 * changes. The menu items are read once, when the object is created; build() maps each item to a
 * drawer entry, stores on it the tag the click listener later dispatches on, and records the
 * identifiers of the notices entry and the station selector. A MenuItemModel tag goes to the
 * public processSelection, which picks a fragment by page type, and an OnDemandItem tag goes to
 * the podcast screen; both end in switchFragment, which replaces the content of
 * fragment_container.
 */
package com.prinorel.core.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.norlazo.models.ColorsModel
import com.norlazo.models.OnDemandItem
import com.norlazo.models.menuItems.ExternalWebMenuItemModel
import com.norlazo.models.menuItems.FeaturedWebMenuItemModel
import com.norlazo.models.menuItems.MenuItemModel
import com.norlazo.models.menuItems.NoticesMenuItemModel
import com.norlazo.models.menuItems.OnDemandMenuItemModel
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.StationsMenuItemModel
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.fragments.AlarmFragment
import com.prinorel.core.ui.fragments.BaseMenuFragment
import com.prinorel.core.ui.fragments.BibleVersesFragment
import com.prinorel.core.ui.fragments.DeveloperFragment
import com.prinorel.core.ui.fragments.MultiStationsFragment
import com.prinorel.core.ui.fragments.NoticesFragment
import com.prinorel.core.ui.fragments.PodcastFragment
import com.prinorel.core.ui.fragments.RadioPlayerFragment
import com.prinorel.core.ui.fragments.RecentSongsFragment
import com.prinorel.core.ui.fragments.ShoutOutFragment
import com.prinorel.core.ui.fragments.SleepTimerFragment
import com.prinorel.core.ui.fragments.SocialFragment
import com.prinorel.core.ui.fragments.WebViewFragment
import com.prinorel.core.ui.views.CustomDrawerItem
import com.prinorel.core.ui.views.NavHeaderView
import com.prinorel.core.utils.configStatusBar
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.menuIconResFromString
import timber.log.Timber

/**
 * The activity supplies the toolbar, the fragment manager used by switchFragment and the window
 * whose status bar is configured after the drawer is built.
 */
class NavDrawerConfig(private val activity: AppCompatActivity) {
    /**The menu items of the current station*/
    private var menuItems: List<MenuItemModel>? = AppModelHelper.getMenuItemsByStation(StationManager.getCurrentStation().stationInd)
    /**
     * Identifier of the drawer entry created for a NoticesMenuItemModel; stays null when the
     * station has no notices item, and a later notices item overwrites an earlier one. build()
     * uses it to open the notices screen after a launch from a notification.
     */
    private var noticeMenuItemId: Long? = null
    /**
     * Identifier of the Stations entry added after a player entry; stays null when there is only
     * one station or no player item.
     */
    private var stationSelectorMenuItemId: Long? = null

    /**
     * Must run once the toolbar is in the activity's layout, since the toolbar is looked up and
     * coloured before the drawer is attached to it.
     */
    fun build() {
        //region Color Stuff
        activity.findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(AppColorHelper.primaryColor)
        //endregion Color Stuff
        //region Build the Drawer
        // build the drawer
        val builder = DrawerBuilder()
                .withActivity(activity)
                .withToolbar(activity.findViewById<Toolbar>(R.id.toolbar))
                .withActionBarDrawerToggle(true)
                .withDisplayBelowStatusBar(true)
                .withHeader(NavHeaderView(activity))
                .withSliderBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerBackground))
                .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                    // Dispatches on the tag stored on the entry: menu entries carry their
                    // MenuItemModel, on-demand section entries carry the section. Entries with
                    // neither, such as the expandable parent of several sections, do nothing here.
                    // Returning false leaves the library's default click handling in place.
                    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
                        if (drawerItem.tag is MenuItemModel) {
                            val menuItem = drawerItem.tag as MenuItemModel
                            processSelection(menuItem)
                        } else if (drawerItem.tag is OnDemandItem) {
                            val item = drawerItem.tag as OnDemandItem
                            processSelection(item)
                        }
                        return false
                    }
                })
        // With no menu items for the station, the drawer is built with only its header.
        menuItems?.let { menuItemsList ->
            //region Add Menu Items to the Drawer
            for (menuItem in menuItemsList) {
                // On-demand entries are tagged with sections rather than with the menu item, so
                // they never reach the ONDEMAND branch of processSelection. One section gives a
                // single top-level entry; zero or several give an expandable parent with one child
                // per section, e.g. three sections become a parent with three level-2 children.
                if (menuItem is OnDemandMenuItemModel) {
                    // On demand content is present in the menu
                    if (menuItem.sections.size == 1) {
                        // only one category, so we dont need to have sub-levels

                        builder.addDrawerItems(PrimaryDrawerItem()
                                .withName(menuItem.title)
                                .withIcon(menuIconResFromString(menuItem.iconKey))
                                .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                .withIconTintingEnabled(true)
                                .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                                .withTag(menuItem.sections.get(0))
                        )
                    } else {
                        // Multiple categories
                        val categories = ExpandableDrawerItem()
                                .withName(menuItem.title)
                                .withIcon(menuIconResFromString(menuItem.iconKey))
                                .withIconTintingEnabled(true)
                                .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                .withSelectable(false)
                        // Each child reuses the parent's icon key and carries its own section as
                        // its tag, which is what the click listener routes to the podcast screen.
                        val item = ArrayList<IDrawerItem<*>>()
                        for (catModel in menuItem.sections) {
                            item.add(SecondaryDrawerItem().withName(catModel.title).withIcon(menuIconResFromString(menuItem.iconKey))
                                    .withLevel(2)
                                    .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                    .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                                    .withIconTintingEnabled(true)
                                    .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                    .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                                    .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                                    .withTag(catModel))
                        }
                        // The parent itself is not selectable and has no tag, so only its children
                        // lead to a screen.
                        categories.subItems.addAll(item)
                        builder.addDrawerItems(categories)
                    }
                } else if (menuItem is FeaturedWebMenuItemModel) {
                    //Drawer item with an image as background

                    val customDrawerItem = CustomDrawerItem().withBackgroundImageUrl(activity, menuItem.moreInfo?.featuredMenuBackgroundURL)
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.FeaturedMenuItemTextColor))
                            .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.FeaturedMenuItemTextColor))
                            .withTag(menuItem)

                    // The title is shown only when moreInfo says so; a null moreInfo counts as
                    // false and leaves only the background image.
                    if (menuItem.moreInfo?.displayFeaturedMenuTitle ?: false) {
                        customDrawerItem.withName(menuItem.title)
                    }

                    builder.addDrawerItems(
                            customDrawerItem
                    )

                } else {
                    // any other menu item gets a plain drawer item
                    val newMenuItem = PrimaryDrawerItem()
                            .withName(menuItem.title)
                            .withIcon(menuIconResFromString(menuItem.iconKey))
                            .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withIconTintingEnabled(true)
                            .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                            .withTag(menuItem)
                    // Every remaining page type gets a plain entry tagged with its own model, so
                    // clicks go straight to processSelection.
                    builder.addDrawerItems(newMenuItem)

                    // Other special items
                    if (menuItem is NoticesMenuItemModel) {
                        // the menu item is a "Notices" menu
                        noticeMenuItemId = newMenuItem.identifier
                    }
                }


                // Add stations menu
                if (menuItem is PlayerMenuItemModel && AppModelHelper.getStationCount() > 1) {
                    // there are multiple stations, so show the station selector after the player
                    val stationsMenuItem = PrimaryDrawerItem()
                            .withName("Stations")
                            .withIcon(R.mipmap.icon_stations)
                            .withIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
                            .withIconTintingEnabled(true)
                            .withSelectedTextColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedIconColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedText))
                            .withSelectedColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
                            .withTag(StationsMenuItemModel("Stations", PageType.STATIONS, "icon_stations"))
                    // The Stations entry is inserted directly after each player entry when the app
                    // has more than one station; its tag is a new StationsMenuItemModel with
                    // PageType.STATIONS, which processSelection turns into MultiStationsFragment.
                    builder.addDrawerItems(stationsMenuItem)
                    stationSelectorMenuItemId = stationsMenuItem.identifier
                }
            }
        }
        //endregion Add Menu Items to the Drawer
        val result = builder.build()
        //endregion Build the Drawer
        configStatusBar(activity.getWindow())

        // pick the notices Menu Item if launched from notice notification
        if (RadioServersSkinsApp.wasLaunchedFromNotification) {
            // Passing true fires the click listener, so selecting the entry also opens the notices
            // screen via processSelection.
            noticeMenuItemId?.let {
                result.setSelection(it, true)
            }
            // The flag is cleared even when there is no notices entry, so only the first build
            // after a notification launch reacts to it.
            RadioServersSkinsApp.wasLaunchedFromNotification = false
        }
        // This runs after the notices check, so when both apply the station selector is selected
        // last and its fragment replaces the notices screen.
        if (activity.resources.getBoolean(R.bool.first_launch_to_station_selector) && StationManager.stationNotChosen) {
            stationSelectorMenuItemId?.let {
                result.setSelection(it, true)
            }
        }
    }

    /**
     * The handling of a menu item selection
     *
     * @param menuItem the [MenuItemModel] selected in the drawer
     */
    fun processSelection(menuItem: MenuItemModel) {
        // Every branch either yields a fragment or returns early; only the fragment branches
        // change the title and the shown screen.
        val fragment: BaseMenuFragment =
                when (menuItem.pageType) {
                    PageType.PLAYER -> {
                        RadioPlayerFragment.newInstance()
                    }
                    // On-demand menu items are never put on a drawer entry as a tag, so reaching
                    // this branch is only logged and the current screen is kept.
                    PageType.ONDEMAND -> return errorInSelection(menuItem)
                    PageType.RECENT_SONGS -> {
                        RecentSongsFragment.newInstance()
                    }
                    PageType.STATIONS -> {
                        MultiStationsFragment.newInstance()
                    }
                    // Both web page types share one fragment; since newInstance takes no arguments
                    // here, the item reaches the fragment only through menuItemModel, which is set
                    // below.
                    PageType.WEB_PAGE, PageType.FEATURED_WEB_PAGE -> {
                        WebViewFragment.newInstance()
                    }
                    PageType.ALARM -> {
                        AlarmFragment.newInstance()
                    }
                    PageType.SHOUTOUT -> {
                        ShoutOutFragment.newInstance()
                    }
                    PageType.SOCIAL -> {
                        SocialFragment.newInstance()
                    }
                    PageType.NOTICES -> {
                        NoticesFragment.newInstance()
                    }
                    PageType.SLEEP_TIMER -> {
                        SleepTimerFragment.newInstance()
                    }
                    PageType.BIBLE_VERSE -> {
                        BibleVersesFragment.newInstance()
                    }
                    PageType.DEVELOPER -> {
                        DeveloperFragment.newInstance()
                    }
                    // Opens the link outside the app and leaves the current title and fragment as
                    // they are; a null url does nothing.
                    PageType.EXTERNAL_WEB_PAGE -> {
                        (menuItem as ExternalWebMenuItemModel).url?.let {
                            launchExternalWebPage(it)
                        }

                        return // don't show the fragment
                    }
                    else -> return errorInSelection(menuItem)
                }

        // Assigned before the transaction is committed, so the fragment already holds its model by
        // the time it is attached.
        fragment.menuItemModel = menuItem
        activity.setTitle(menuItem.title)

        switchFragment(fragment)
    }

    /**
     * Handles on demand section selection
     *
     * @param onDemandItem the selected [OnDemandItem]
     */
    private fun processSelection(onDemandItem: OnDemandItem) {
        // Sections bypass the page type mapping: the title comes from the section, and the section
        // is handed to PodcastFragment directly.
        activity.setTitle(onDemandItem.title)
        switchFragment(PodcastFragment.newInstance(onDemandItem))
    }

    /**
     * Switches the fragment in the `fragment_container` layout.
     *
     * @param fragmentToSwitchTo the next fragment that will replace the current fragment being shown
     */
    private fun switchFragment(fragmentToSwitchTo: Fragment) {
        // No back stack entry is added, so each selection replaces the previous screen and Back
        // does not return to it.
        activity.supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragmentToSwitchTo)
                .commit()
    }

    /**
     * Only logs the page type; callers return right after, leaving the title and the screen
     * unchanged.
     */
    private fun errorInSelection(menuItem: MenuItemModel) {
        Timber.e("errorInSelection, %s", menuItem.pageType)
    }
}
