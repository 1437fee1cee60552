/*
 * Shows the list of stations and, on a pick, switches StationManager to that station and
 * relaunches MainActivity in a fresh task. The adapter receives onStationSelected as its callback.
 */
package com.prinorel.core.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norlazo.models.Station
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.adapters.MultiStationsAdapter

class MultiStationsFragment : BaseMenuFragment() {

	companion object {
		fun newInstance(): MultiStationsFragment {
			return MultiStationsFragment()
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_multi_stations, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// No adapter is installed when the fragment has no context.
		context?.also {

			requireView().findViewById<RecyclerView>(R.id.stations_list_rcv)
				.also { rcv ->
					rcv.adapter = MultiStationsAdapter(it, this::onStationSelected)
				}
		}
	}

	// Private / Aux methods

	private fun onStationSelected(station: Station) {
		// The station switch and the flag on the current MainActivity are both set before the
		// relaunch below; the cast throws if the host is any other activity.
		StationManager.changeStation(station.stationInd)

		(activity as MainActivity).ignoreStopOnDestroy = true

		startActivity(Intent(context, MainActivity::class.java).apply {
			// Together these flags clear the whole current task, including this fragment's host,
			// and leave the new MainActivity as its only activity.
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		})
	}
}
