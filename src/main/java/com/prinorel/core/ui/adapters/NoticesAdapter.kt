/*
 * Shows notices with title, body and a received line formatted from the notice_received string.
 * The whole row is clickable. The click handler finds its notice through the position stored in
 * the row's tag and passes it to clickedListener. A null notices list shows no rows.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.R
import com.prinorel.core.room.entities.Notice
import kotlinx.android.synthetic.main.layout_notice_item.view.*

class NoticesAdapter(private val context: Context?,
                     private val notices: List<Notice>?) : RecyclerView.Adapter<NoticesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_notice_item, parent, false)
        // One listener per created view; it reads the tag at click time, so recycled rows report
        // their current notice.
        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                clickedListener?.let {
                    val noticeRef: Notice? = notices?.get(v?.tag as Int)
                    it.onClicked(noticeRef)
                }
            }
        })

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set on every bind because the click handler depends on it.
        holder.view.tag = position
        holder.view.notice_title_tv.text = notices?.get(position)?.title
        holder.view.notice_body_tv.text = notices?.get(position)?.body
        // formattedDateStamp fills the string's placeholder; with a null context the text is set
        // to null.
        holder.view.notice_timestamp_tv.text = context?.getString(R.string.notice_received, notices?.get(position)?.formattedDateStamp)
    }

    override fun getItemCount(): Int = notices?.size ?: 0

    // While it is null, row clicks do nothing.
    var clickedListener: NoticeClickedListener? = null

    interface NoticeClickedListener {
        fun onClicked(notice: Notice?)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
