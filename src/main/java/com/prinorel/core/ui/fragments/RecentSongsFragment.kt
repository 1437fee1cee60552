/*
 * Shows the recent songs from RecentSongsViewModel in a vertical RecyclerView. The list starts
 * with an empty adapter, and each LiveData emission replaces it with a new RecentSongsAdapter
 * built from the emitted list.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.prinorel.core.R
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.models.view_models.RecentSongsViewModel
import com.prinorel.core.ui.adapters.RecentSongsAdapter
import kotlinx.android.synthetic.main.fragment_recent_songs.view.*

/**
 * A simple [Fragment] subclass.
 * Use the [RecentSongsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class RecentSongsFragment : BaseMenuFragment() {

    // Assigned in onViewCreated; reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var songsViewModel: RecentSongsViewModel

    companion object {
        fun newInstance(): RecentSongsFragment {
            return RecentSongsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recent_songs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tells the RecyclerView that its own size does not depend on the adapter's content, so
        // item changes need not trigger a relayout of the view itself.
        this.view!!.song_list_rcv.setHasFixedSize(true)
        this.view!!.song_list_rcv.layoutManager = LinearLayoutManager(this.view!!.song_list_rcv.context)
        // An empty adapter gives the list something to render before the first LiveData value
        // arrives.
        this.view!!.song_list_rcv.adapter = RecentSongsAdapter(context, emptyList())

        songsViewModel = ViewModelProvider(this).get(RecentSongsViewModel::class.java)
        songsViewModel.getRecentSongs().observe(viewLifecycleOwner, object : Observer<List<RecentSong>> {
            override fun onChanged(recentSongs: List<RecentSong>?) {
                // The adapter is rebuilt rather than updated, so each emission redraws the whole
                // list; the emitted list is passed on as it is, even when null.
                this@RecentSongsFragment.view!!.song_list_rcv.adapter = RecentSongsAdapter(context, recentSongs)
            }
        })

    }

}
