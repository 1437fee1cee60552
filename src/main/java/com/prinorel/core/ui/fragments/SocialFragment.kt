/*
 * Builds one button for each social item of the current station and tags each button with its
 * item. One shared click listener reads the tag back and passes the item's moreInfo to the web,
 * SMS, email or phone helper, depending on the item type. The buttons are created each time the
 * view is created, after the container has been emptied.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norlazo.models.SocialItem
import com.norlazo.models.SocialItemType
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.getColorResFromType
import com.prinorel.core.utils.getIconResFromType
import com.prinorel.core.utils.getValueInDp
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.launchSmsApp
import com.prinorel.core.utils.sendEmail
import com.prinorel.core.utils.makeACall

import timber.log.Timber

class SocialFragment : BaseMenuFragment(), View.OnClickListener {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_social, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Items are looked up by the current station's index, so the buttons match whichever
        // station StationManager reports when the view is created.
        val socialItems =
                AppModelHelper.getSocialItems(StationManager.getCurrentStation().stationInd)

        // Clear views from the container
        requireView().findViewById<LinearLayout>(R.id.social_btns_container_ll).removeAllViews()

        // for each item in array create a new layout with properties
        if (socialItems != null) {
            // Because the container was emptied just before, rebuilding the view does not stack up
            // duplicate buttons. A null list leaves it empty.
            for (item in socialItems) {
                val btn = View.inflate(context, R.layout.view_custom_social_btn, null)

                // Each button fills the width and is 46 tall with a 12 top margin, both values
                // converted through getValueInDp.
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        getValueInDp(46f)
                )
                lp.setMargins(0, getValueInDp(12f), 0, 0)
                btn.layoutParams = lp

                val label = btn.findViewById<TextView>(R.id.social_btn_label)
                label.text = item.title

                val icon = btn.findViewById<ImageView>(R.id.social_btn_ic)
                // The icon and, below, the background color come from the item through the type
                // helpers.
                icon.setImageResource(getIconResFromType(item))

                // Apply bg colors
                btn.setBackgroundColor(btn.resources.getColor(getColorResFromType(item)))

                // Add tag and add OnClickListener
                btn.tag = item
                // The item stored as the tag is what onClick() reads back, which lets this one
                // fragment listener serve every button.
                btn.setOnClickListener(this)

                // Finally add it
                requireView().findViewById<LinearLayout>(R.id.social_btns_container_ll).addView(btn)
            }
        }
    }

    // Open the related action depending on type
    override fun onClick(btn: View?) {
        // A null view or a null tag makes the click do nothing.
        val socialItem = btn?.tag as SocialItem?
        if (socialItem != null) {
            val moreInfo = socialItem.moreInfo

            when (socialItem.type) {
                SocialItemType.WEB_PAGE -> {
                    launchExternalWebPage(moreInfo)
                }
                SocialItemType.SMS -> {
                    launchSmsApp(moreInfo)
                }
                SocialItemType.EMAIL -> {
                    // Only the email helper is given a Context, and it is unwrapped with !!; the
                    // other helpers are called without one.
                    sendEmail(context!!, moreInfo)
                }
                SocialItemType.PHONE_NUMBER -> {
                    makeACall(moreInfo)
                }
                else -> {
                    // Types other than the four handled here are only logged, and the click has no
                    // visible effect.
                    Timber.e("Type not supported onClick: %s", socialItem.type)
                }
            }
        }
    }

    companion object {
        fun newInstance(): SocialFragment {
            return SocialFragment()
        }
    }
}
