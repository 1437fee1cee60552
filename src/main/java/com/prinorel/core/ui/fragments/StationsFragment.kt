/*
 * Shows a two-station selector. It loads each station's background and logo images, tints the
 * buttons and divider with the primary color, and labels which station is playing. Tapping a
 * button changes the station through StationManager and restarts MainActivity in a fresh task. An
 * observer on StationManager keeps the labels up to date, and it is added to disposables so it is
 * disposed together with the fragment's other subscriptions.
 */
package com.prinorel.core.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norlazo.models.Station
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.squareup.picasso.Picasso

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

class StationsFragment : BaseMenuFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_screen_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind images
        var url = AppModelHelper.getStation(0).stationSelectorImageURL
        bindImage(url, requireView().findViewById(R.id.station1_bg))

        url = AppModelHelper.getStation(0).stationLogoImageURL
        // Logos are loaded without fit(), while backgrounds are fitted to the size of their views.
        bindImage(url, requireView().findViewById(R.id.station1_logo_imv), false)

        url = AppModelHelper.getStation(1).stationSelectorImageURL
        bindImage(url, requireView().findViewById(R.id.station2_bg))

        url = AppModelHelper.getStation(1).stationLogoImageURL
        bindImage(url, requireView().findViewById(R.id.station2_logo_imv), false)

        // Apply text colors
        val primaryColor = AppColorHelper.primaryColor
        requireView().findViewById<TextView>(R.id.station1_selector_btn)
                .setTextColor(primaryColor)
        requireView().findViewById<TextView>(R.id.station2_selector_btn)
                .setTextColor(primaryColor)

        requireView().findViewById<View>(R.id.divider).setBackgroundColor(primaryColor)

        // Sets the labels once from the current station before subscribing, so the screen is
        // correct even before any emission arrives.
        updateUI(StationManager.getCurrentStation())

        // Set listeners on texts
        requireView().findViewById<TextView>(R.id.station1_selector_btn).setOnClickListener {
            switchStations(0)
        }
        requireView().findViewById<TextView>(R.id.station2_selector_btn).setOnClickListener {
            switchStations(1)
        }

        // subscribe to changes in station observer
        val disposableObserver = object : DisposableObserver<Station>() {
            override fun onComplete() {}

            override fun onNext(selectedStation: Station) {
                updateUI(selectedStation)
            }

            override fun onError(e: Throwable) {
                Timber.e(e)
            }
        }
        // Every station change the observer receives relabels the buttons. Errors are only logged
        // and leave the labels as they were.
        StationManager.observerState(disposableObserver)

        // keep the observer so it can be disposed together with the other disposables
        disposables.add(disposableObserver)
    }

    // update UI based on selected station index
    private fun updateUI(selectedStation: Station) {
        val station2OptionBtn = requireView().findViewById<TextView>(R.id.station2_selector_btn)
        val station1OptionBtn = requireView().findViewById<TextView>(R.id.station1_selector_btn)

        // Any index other than 1 marks the first station as playing; for example, index 0 shows
        // "Playing" on the first button and "Play" on the second.
        if (selectedStation.stationInd != 1) {
            station1OptionBtn.text = getString(R.string.Playing)
            station2OptionBtn.text = getString(R.string.Play)
        } else {
            station1OptionBtn.text = getString(R.string.Play)
            station2OptionBtn.text = getString(R.string.Playing)
        }
    }

    override fun onFragmentStarted() {
        super.onFragmentStarted()
    }

    // Changes selected station to the given station index and restarts the main screen
    private fun switchStations(stationInd: Int) {
        // The station is changed before the restart so the new MainActivity starts with it.
        // NEW_TASK combined with CLEAR_TASK drops the existing task's activities, this one
        // included.
        StationManager.changeStation(stationInd)

        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * A null url loads nothing and leaves the view unchanged. fit defaults to true, which scales
     * the image to the view's bounds.
     */
    private fun bindImage(url: String?, viewToBindTo: ImageView, fit: Boolean = true) {
        if (url != null) {
            // Load and use Picasso
            val requestCreator = Picasso.with(context).load(url)
            if (fit)
                requestCreator.fit()
            requestCreator.into(viewToBindTo)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * @return A new instance of fragment StationsFragment.
         */
        fun newInstance(): StationsFragment {
            return StationsFragment()
        }
    }
}
