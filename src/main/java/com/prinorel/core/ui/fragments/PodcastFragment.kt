package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.OnDemandItem
import com.prinorel.core.R
import com.prinorel.core.models.other.UpdateEvent
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerStateViewModel
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.models.view_models.PodcastsViewModel
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.PodCastItem
import com.prinorel.core.ui.adapters.PodcastAdapter
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.firePodCastAction
import com.prinorel.core.utils.firePodProgressToggleAction
import com.prinorel.core.utils.fireSeekToAction
import com.prinorel.core.utils.isPodCastPlaying
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * Lists the episodes of one on-demand section; tapping one plays it, and the seek bar follows and
 * moves the playing episode.
 */
class PodcastFragment : BaseMenuFragment(), PodcastAdapter.PodCastClickedListener {

    companion object {
        private const val ARG_FEED_URL = "ARG_FEED_URL"

        fun newInstance(onDemandItem: OnDemandItem): PodcastFragment {
            return PodcastFragment().apply {
                arguments = Bundle().apply { putString(ARG_FEED_URL, onDemandItem.feedURL) }
            }
        }
    }

    private lateinit var adapter: PodcastAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_podcast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PodcastAdapter(context, emptyList()).also { it.clickedListener = this }
        view.findViewById<RecyclerView>(R.id.podcasts_rcv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PodcastFragment.adapter
        }

        val feedUrl = arguments?.getString(ARG_FEED_URL)
        ViewModelProvider(this).get(PodcastsViewModel::class.java).getPodcasts()
                .observe(viewLifecycleOwner, Observer<HashMap<String, PodCastItem>> { feeds ->
                    adapter.updateContent(feeds[feedUrl]?.content)
                })

        // Progress updates run only while an episode plays.
        ViewModelProvider(this).get(PlayerStateViewModel::class.java).state
                .observe(viewLifecycleOwner, Observer<PlayerState> { state ->
                    if (isPodCastPlaying(state)) firePodProgressToggleAction(true)
                })

        view.findViewById<SeekBar>(R.id.podcast_progress_skb).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                fireSeekToAction(seekBar.progress.toLong())
            }
        })
    }

    override fun onClicked(podcast: Podcast?) {
        podcast?.let {
            ChromeCastPlayerService.setPodCastToCast(it)
            firePodCastAction(PlayerAction.Play, it)
        }
    }

    override fun onFragmentResumed() {
        super.onFragmentResumed()
        EventBus.getDefault().register(this)
        firePodProgressToggleAction(true)
    }

    override fun onFragmentPaused() {
        firePodProgressToggleAction(false)
        EventBus.getDefault().unregister(this)
        super.onFragmentPaused()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressUpdate(event: UpdateEvent) {
        val root = view ?: return
        root.findViewById<SeekBar>(R.id.podcast_progress_skb).apply {
            if (event.totalDurationMillis > 0) max = event.totalDurationMillis.toInt()
            progress = event.currentPosMillis.toInt()
        }
        root.findViewById<TextView>(R.id.podcast_position_tv).text =
                "${formatMillis(event.currentPosMillis)} / ${formatMillis(event.totalDurationMillis.coerceAtLeast(0))}"
    }

    private fun formatMillis(millis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
