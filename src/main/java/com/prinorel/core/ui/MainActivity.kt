/*
 * Hosts the app's main screen: on creation it sets the layout and toolbar, builds the navigation
 * drawer through NavDrawerConfig and starts radio playback. The lifecycle hooks declared in
 * BaseActivity forward pause and resume to ChromeCastPlayerService, and destruction sends a Stop
 * action unless ignoreStopOnDestroy is set.
 */
package com.prinorel.core.ui

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.cast.framework.CastButtonFactory
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.fireRadioAction

class MainActivity : BaseActivity() {
    //region Variables
    var navigationConfig: NavDrawerConfig? = null
    /**
     * When true, destroying this activity skips the Stop action, so playback is left running.
     */
    var ignoreStopOnDestroy = false
    //endregion
    //region Override Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // build the navigation drawer
        val navConfig = NavDrawerConfig(this)
        navConfig.build()
        navigationConfig = navConfig
        findViewById<Toolbar>(R.id.toolbar)?.inflateMenu(R.menu.main_menu)
        // Runs each time the activity is created, so a recreated activity sends Play again.
        fireRadioAction(PlayerAction.Play)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The cast button item is added only when the app model reports Chromecast support;
        // otherwise nothing is inflated here, but true is still returned.
        if (AppModelHelper.hasChromeCast()) {
            menuInflater.inflate(R.menu.main_menu, menu)
            CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        }
        return true
    }

    override fun onActivityPaused() {
        super.onActivityPaused()
        ChromeCastPlayerService.onActivityPaused()
    }

    override fun onActivityResumed() {
        super.onActivityResumed()
        ChromeCastPlayerService.onActivityResumed()
    }

    override fun onActivityDestroyed() {
        super.onActivityDestroyed()
        if(!ignoreStopOnDestroy) {
            PlayerAction.Stop.apply {
                tag = "MainActivity"
                fireContentAgnosticAction(this)
            }
        }
    }
    //endregion
}
