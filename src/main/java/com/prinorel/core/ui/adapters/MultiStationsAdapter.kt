/*
 * Shows the stations held by StationManager as rows with a logo and a Play or Playing button.
 * Every row is made half the parent's height. Pressing a row's button hands that row's station to
 * onStationSelected. The labels are computed only when a row is bound, so a change of station
 * shows only after the owner rebinds the rows.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.Station
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.bindImagePicasso
import kotlinx.android.synthetic.main.item_station.view.*

class MultiStationsAdapter(private val context: Context,
                           val onStationSelected: (station: Station) -> Unit) : RecyclerView.Adapter<MultiStationsAdapter.ViewHolder>() {
    // Fetched from StationManager on first access; later reads reuse that same list reference.
    private val stations: List<Station> by lazy { StationManager.stations }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_station, parent, false)

        // With an 800 px parent, each row is 400 px, so two rows fill the view.
        val itemHeight = parent.height / 2
        v.layoutParams.height = itemHeight

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val station = stations[position]

        bindImagePicasso(context, station.stationLogoImageURL, holder.view.station_logo_imv)
        // Playing only when a station has been chosen and it equals this row's station; in every
        // other case the label is Play.
        holder.view.station_selector_btn.text = if (!StationManager.stationNotChosen && StationManager.getCurrentStation() == station) {
            holder.view.station_selector_btn.context.getString(R.string.Playing)
        } else {
            holder.view.station_selector_btn.context.getString(R.string.Play)
        }

        // Replaced on each bind, so it captures the station now shown in this row.
        holder.view.station_selector_btn.setOnClickListener {
            onStationSelected(station)
        }
    }

    override fun getItemCount(): Int {
        return stations.size
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
