/*
 * Shows Bible verses in a RecyclerView, each with a title and content stripped of HTML, an
 * optional image and a share button. Colours, the optional fixed image height and the share
 * listener are applied once per created view. A share click finds its verse through the position
 * stored in the button's tag at bind time and passes it to clickedListener. A null verses list
 * shows no rows.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.network.responses.bible_verse.Verse
import com.prinorel.core.utils.stripHtml
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.bible_verse_list_item.view.*

class BibleVerseAdapter(private val context: Context?,
                        private val verses: List<Verse>?,
                        private val itemHeight: Int = 0) : RecyclerView.Adapter<BibleVerseAdapter.ViewHolder>() {

    // Colouring and the click listener do not depend on position, so they are set here once and
    // not on every bind.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.bible_verse_list_item, parent, false)

        view.verse_title_tv.setTextColor(AppColorHelper.primaryColor)
        view.verse_crd_v.setCardBackgroundColor(AppColorHelper.primaryColor)

        view.verse_image_v.apply {
            layoutParams?.let {
                // An itemHeight of 0 keeps the layout's own height; an itemHeight of 300 sets the
                // image to 300 px.
                it.height = if (itemHeight == 0) it.height else itemHeight
            }
        }

        // The listener reads the tag at click time, so a recycled row reports the verse it
        // currently shows.
        view.verse_share_imv.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                clickedListener?.let {
                    // If verses is null, the listener receives null.
                    val verseRef: Verse? = verses?.get(view?.tag as Int)
                    it.onClicked(verseRef)
                }
            }
        })

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set on every bind because the share listener depends on it.
        holder.view.verse_share_imv.tag = position

        verses?.get(position)?.let {
            holder.view.verse_title_tv.text = it.title.stripHtml()
            holder.view.verse_content_tv.text = it.content.stripHtml()
            // The image is loaded only when the verse has a src URL; otherwise the recycled row's
            // image, and any load still going into it, is cleared.
            it.image?.src?.let { imgUrl: String ->
                Picasso.with(context).load(imgUrl).fit().into(holder.view.verse_image_v)
            } ?: Picasso.with(context).load(null as String?).into(holder.view.verse_image_v)
        }
    }

    override fun getItemCount(): Int = verses?.size ?: 0

    // Set by the owner; while it is null, share clicks do nothing.
    var clickedListener: VerseClickedListener? = null

    interface VerseClickedListener {
        fun onClicked(verse: Verse?)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
