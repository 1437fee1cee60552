package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norlazo.models.menuItems.FeaturedWebMenuItemModel
import com.norlazo.models.menuItems.InternalWebMenuItemModel
import com.prinorel.core.R

/**
 * Shows the url of its WEB_PAGE or FEATURED_WEB_PAGE menu item; links open inside the page.
 */
class WebViewFragment : BaseMenuFragment() {

    companion object {
        fun newInstance() = WebViewFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val url = when (val item = menuItemModel) {
            is InternalWebMenuItemModel -> item.url
            is FeaturedWebMenuItemModel -> item.url
            else -> null
        }
        view.findViewById<WebView>(R.id.web_view).apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            url?.let { loadUrl(it) }
        }
    }
}
