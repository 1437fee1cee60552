/*
 * Adds a drawer entry with a background image fetched from a URL, and the entry acts as its own
 * image-loading target. withBackgroundImageUrl starts the load. When the bitmap arrives it is kept
 * as a drawable and put on the last bound image view, and each later bindView puts the kept
 * drawable back, so the image shows whichever happens first.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageView

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.prinorel.core.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.lang.ref.WeakReference

class CustomDrawerItem : PrimaryDrawerItem(), Target {
    /**
     * Held weakly so the item does not keep an activity alive; if the context is gone by load
     * time, the bitmap is dropped.
     */
    private var context: WeakReference<Context>? = null
    private var imv: AppCompatImageView? = null
    private var backgroundDrawable: BitmapDrawable? = null

    override fun bindView(holder: AbstractBadgeableDrawerItem.ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.setPadding(0, 0, 0, 0)
        imv = holder.itemView.findViewById(R.id.background_container)

        imv?.setImageDrawable(backgroundDrawable)
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        context?.get()?.let {
            backgroundDrawable = BitmapDrawable(it.resources, bitmap)
            imv?.setImageDrawable(backgroundDrawable)
        }
    }

    /**
     * On failure nothing is kept, so the row keeps showing no background image.
     */
    override fun onBitmapFailed(errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    fun withBackgroundImageUrl(context: Context?, backgroundUrl: String?): CustomDrawerItem {
        this.context = WeakReference<Context>(context)
        Picasso.with(context).load(backgroundUrl).into(this)
        return this
    }

    override val type: Int
        get() = R.id.material_drawer_item_custom_url_item

    override val layoutRes: Int
        get() = R.layout.drawer_item_feature
}
