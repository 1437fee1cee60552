/*
 * Shows a list of RecentSong items in a RecyclerView, inflating one row per item and filling in
 * its title, artist and thumbnail. A null list counts as empty. Thumbnails load through Picasso,
 * using the current station's default image as both the placeholder and the error image. When a
 * song has no thumbnail, that default image is set directly.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.R
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.services.StationManager
import com.squareup.picasso.Picasso

class RecentSongsAdapter(private val context: Context?, private val songs: List<RecentSong>?)
    : RecyclerView.Adapter<RecentSongsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSongsAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recent_song_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list yields 0 rows, so onBindViewHolder is not asked to bind any position in that
        // case.
        return songs?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecentSongsAdapter.ViewHolder, position: Int) {
        songs?.let {
            val song = songs[position]
            song?.let {
                holder.view.findViewById<TextView>(R.id.song_title_tv)!!.text = song.title
                holder.view.findViewById<TextView>(R.id.song_artist_tv)!!.text = song.artist
                // Picasso fits the image to the ImageView's size and shows the station default
                // while loading or if the load fails.
                song.thumbnail?.let {
                    Picasso.with(context)
                            .load(it)
                            .fit()
                            .placeholder(StationManager.getCurrentStationDefaultThumbnailRes())
                            .error(StationManager.getCurrentStationDefaultThumbnailRes())
                            .into(holder.view.findViewById<ImageView>(R.id.song_thumbnail_imv)!!)
                } ?: run {
                    // The default must be set explicitly because rows are reused; otherwise a
                    // recycled row could keep the previous song's thumbnail.
                    holder.view.findViewById<ImageView>(R.id.song_thumbnail_imv)!!.setImageResource(StationManager.getCurrentStationDefaultThumbnailRes())
                }
            }
        }
    }

    /**
     * The holder keeps only the row view, so onBindViewHolder looks up each child view by id on
     * every bind.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
