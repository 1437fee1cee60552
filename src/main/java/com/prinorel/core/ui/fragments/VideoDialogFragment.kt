package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import timber.log.Timber

/**
 * Plays the feed's pre-roll (the video, else the audio) and tells its activity when it has ended
 * or failed.
 */
class VideoDialogFragment : BaseDialogFragment() {

    interface OnPreRollEventListener {
        fun preRollComplete()
    }

    companion object {
        fun newInstance() = VideoDialogFragment()
    }

    private var player: SimpleExoPlayer? = null
    private var completed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the pre-roll's end or failure closes it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val url = AppModelHelper.preRollVideoUrl.takeUnless { it.isNullOrEmpty() } ?: AppModelHelper.preRollAudioUrl
        player = SimpleExoPlayer.Builder(requireContext()).build().also {
            view.findViewById<PlayerView>(R.id.preroll_player_view).player = it
            it.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) complete()
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    Timber.e(error, "pre-roll failed")
                    complete()
                }
            })
            it.setMediaItem(MediaItem.fromUri(url ?: ""))
            it.playWhenReady = true
            it.prepare()
        }
    }

    private fun complete() {
        if (completed) return
        completed = true
        (activity as? OnPreRollEventListener)?.preRollComplete()
    }

    override fun onDestroyView() {
        player?.release()
        player = null
        super.onDestroyView()
    }
}
