package com.prinorel.core.ui.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.services.StationManager

import kotlinx.android.synthetic.main.view_layout_ads.view.*

/**
 * View to hold station Adverts code
 * If there are no adverts this view should be gone
 */
class AdvertHeaderView : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_layout_ads, this, true)
        setup()
    }

    private fun setup() {
        // When the current station has no adverts the view is hidden and returns before the
        // WebView is set up or loaded.
        if (!AppModelHelper.hasAdverts(StationManager.getCurrentStation().stationInd)) {
            visibility = View.GONE
            return
        }
        advert_wbv.setBackgroundColor(Color.TRANSPARENT);
        advert_wbv.setLayerType(LAYER_TYPE_SOFTWARE, null)
        advert_wbv.setWebViewClient(AdWebClient())
        advert_wbv.settings.apply {
            builtInZoomControls = false
            javaScriptEnabled = true
        }
        // The advert markup is loaded as inline HTML rather than from a URL, so relative links in
        // it have no base address.
        // With a base URL (none) the markup is not read as URL-encoded, so '#' and '%' stay as is.
        advert_wbv.loadDataWithBaseURL(
            null,
            AppModelHelper.getAdvertContent(
                StationManager.getCurrentStation().stationInd
            ),
            "text/html",
            "utf-8",
            null
        )

    }

    inner class AdWebClient : WebViewClient() {
        override fun onLoadResource(view: WebView, url: String) {
            // Resources whose URL contains "__oadest" are sent to the browser and skip the default
            // handling; all other resources go to super.
            if (launchAdInBrowser(url)) return;
            super.onLoadResource(view, url);
        }

        /**
         * Returning true stops every navigation inside the WebView. Only "__oadest" URLs are
         * opened outside; other links do nothing.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            launchAdInBrowser(url);
            return true;
        }

        private fun launchAdInBrowser(url: String):Boolean {
            if (url.contains("__oadest")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // The activity is started from the application context, not an Activity, so
                // Android requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                RadioServersSkinsApp.applicationContext().startActivity(intent)
                return true
            }
            return false
        }
    }
}
