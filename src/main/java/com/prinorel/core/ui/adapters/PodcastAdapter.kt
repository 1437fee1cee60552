/*
 * Shows podcasts with a title, description and thumbnail. When a podcast has no thumbnail URL, or
 * the load fails, the current station's default thumbnail is shown instead. A row click stores its
 * position in currentSelectionInd and then passes the podcast to clickedListener. updateContent
 * swaps in a new list and rebinds every row.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.R
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.services.StationManager
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.podcast_list_item.view.*

class PodcastAdapter(private val context: Context?, private var podcasts: List<Podcast>?) : RecyclerView.Adapter<PodcastAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.podcast_list_item, parent, false)

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Stored before the listener runs, so the listener can read the new selection.
                currentSelectionInd = view?.tag as Int
                clickedListener?.onClicked(podcasts?.get(currentSelectionInd))
            }
        })

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.tag = position

        podcasts?.get(position)?.let {

            holder.view.podcast_title_tv.text = it.title
            holder.view.podcast_desc_tv.text = it.desc

            it.thumbnailUrl?.let { thumbnailUrl: String ->
                Picasso.with(context)
                    .load(thumbnailUrl)
                    .fit()
                    .placeholder(StationManager.getCurrentStationDefaultThumbnailRes())
                    .error(StationManager.getCurrentStationDefaultThumbnailRes())
                    .into(holder.view.podcast_thumbnail_imv)
            }
            // Covers rows with no URL, including recycled ones, so an earlier podcast's image is
            // not left in place.
            if (it.thumbnailUrl == null) {
                holder.view.podcast_thumbnail_imv.setImageResource(StationManager.getCurrentStationDefaultThumbnailRes())
            }
        }
    }

    override fun getItemCount() = podcasts?.size ?: 0

    var clickedListener: PodCastClickedListener? = null
    // Stays -1 until the first click.
    var currentSelectionInd: Int = -1

    interface PodCastClickedListener {
        fun onClicked(podcast: Podcast?)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    // The whole list is replaced without a diff, so notifyDataSetChanged rebinds every row.
    fun updateContent(podcasts: List<Podcast>?) {
        this.podcasts = podcasts
        notifyDataSetChanged()
    }
}
