/*
 * Drives the radio player screen: it ties a volume seek bar to the music stream, mirrors playback
 * state onto the play/stop button, shows the newest recent song as track info, and shows the
 * current station's logo, background and name. Data arrives through three channels: the
 * PlayerStateViewModel LiveData, the RecentSongsViewModel LiveData and a StationManager Rx
 * observer. The last PlayerState received is cached in a field so the button's click handler can
 * choose between Play and Stop. All wiring happens in onViewCreated, with the LiveData observers
 * bound to viewLifecycleOwner.
 */
package com.prinorel.core.ui.fragments

import android.content.Context
import android.graphics.PorterDuff
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norlazo.models.ColorsModel
import com.norlazo.models.Station
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.PlayerStateViewModel
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.models.view_models.RecentSongsViewModel
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.bindImagePicasso
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.isPodCastPlaying
import com.prinorel.core.utils.isRadioPlaying
import com.squareup.picasso.Picasso
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.fragment_radio_player.view.*
import timber.log.Timber

class RadioPlayerFragment : BaseMenuFragment() {

    /**
     * Looked up in onViewCreated; the seek bar listener reads it through a safe call, so nothing
     * is set while it is null.
     */
    private var audioManager: AudioManager? = null
    /**
     * Most recent state from the player-state LiveData; it stays null until the first emission,
     * and until then taps on the play button do nothing.
     */
    private var currentPlayerState: PlayerState? = null

    companion object {
        fun newInstance(): RadioPlayerFragment {
            return RadioPlayerFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_radio_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.track_title_tv.setTextColor(AppColorHelper.getColor(ColorsModel.Type.PlayerTitle))
        this.view!!.track_artist_tv.setTextColor(AppColorHelper.getColor(ColorsModel.Type.PlayerSubTitle))
        this.view!!.vol_down_btn.setColorFilter(AppColorHelper.getColor(ColorsModel.Type.Primary), PorterDuff.Mode.SRC_ATOP)
        this.view!!.vol_up_btn.setColorFilter(AppColorHelper.getColor(ColorsModel.Type.Primary), PorterDuff.Mode.SRC_ATOP)
        audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Sets the bar's range and position from the music stream, e.g. a stream max of 15 at
        // volume 7 puts the thumb at 7 of 15.
        audioManager?.let { audioM ->
            this.view!!.skbVolume.max = audioM.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            this.view!!.skbVolume.progress = audioM.getStreamVolume(AudioManager.STREAM_MUSIC)
        }

        // The listener is attached only after the initial max and progress are set, so those
        // assignments do not call setStreamVolume or open the volume panel.
        this.view!!.skbVolume.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // This runs on every progress change, including programmatic ones, because
                // fromUser is ignored. The system volume panel is shown too.
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI)
            }
        })

        // ViewModelProvider(this) scopes the view model to this fragment, so it is not the
        // instance an activity-scoped provider would return.
        val sharedModel = ViewModelProvider(this).get(PlayerStateViewModel::class.java)
        sharedModel.state.observe(viewLifecycleOwner, object : Observer<PlayerState> {
            override fun onChanged(it: PlayerState) {
                currentPlayerState = it
                Timber.d("PlayerState: ${it.state}")

                // While a podcast is playing, the radio button is forced to show Stopped, so this
                // screen does not present the podcast's playback as radio playback.
                if (isPodCastPlaying(it))
                    this@RadioPlayerFragment.view!!.playing_state_btn.update(PlayerState.State.Stopped)
                else
                    this@RadioPlayerFragment.view!!.playing_state_btn.update(it.state)
            }
        })

        val songsViewModel = ViewModelProvider(this).get(RecentSongsViewModel::class.java)
        songsViewModel.getRecentSongs().observe(viewLifecycleOwner, object : Observer<List<RecentSong>> {
            override fun onChanged(recentSongs: List<RecentSong>?) {
                Timber.d("Songs: ${recentSongs?.size}")
                // Only the first entry is shown; a null or empty list leaves the title, artist and
                // cover already on screen unchanged.
                if (recentSongs != null && recentSongs.isNotEmpty())
                    updateTrackInfo(recentSongs[0])
            }
        })

        val stationObserverState = object : DisposableObserver<Station>() {
            override fun onComplete() {
            }

            // Each station emission refreshes the logo (with R.drawable.logo as fallback) and the
            // background image, and sets the activity title when the host is a MainActivity.
            override fun onNext(station: Station) {
                context?.let {
                    bindImagePicasso(it, station.stationLogoImageURL, this@RadioPlayerFragment.view!!.station_logo_imv, R.drawable.logo)
                    bindImagePicasso(it, station.backgroundImageURL, this@RadioPlayerFragment.view!!.player_bg_imv)
                }
                (context as? MainActivity)?.let {
                    it.title = station.stationName
                }
            }

            override fun onError(e: Throwable) {
                Timber.e(e)
            }
        }
        StationManager.observerState(stationObserverState)
        // Adding the observer to the disposables collection inherited from BaseMenuFragment lets
        // it be disposed together with the fragment's other subscriptions.
        disposables.add(stationObserverState)

        // Binds the station that is current right now, so the screen is filled without relying on
        // StationManager emitting to the new observer.
        context?.let { mContext ->
            bindImagePicasso(mContext, StationManager.getCurrentStation().stationLogoImageURL, this.view!!.station_logo_imv, R.drawable.logo)
            bindImagePicasso(mContext, StationManager.getCurrentStation().backgroundImageURL, this.view!!.player_bg_imv)
        }

        (context as? MainActivity)?.let {
            it.title = StationManager.getCurrentStation().stationName
        }

        this.view!!.playing_state_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Uses the cached state: a playing radio gets a Stop action and any other state
                // gets Play; with no cached state the tap is ignored.
                currentPlayerState?.let {pState->
                    fireRadioAction(if (isRadioPlaying(pState)) PlayerAction.Stop else PlayerAction.Play)
                }
            }
        })

    }


    /**
     * A null song is accepted and changes nothing.
     */
    private fun updateTrackInfo(recentSong: RecentSong?) {
        recentSong?.let {
            this.view!!.track_title_tv.text = it.title
            this.view!!.track_artist_tv.text = it.artist
            // A non-null thumbnail URL is loaded with the station's default thumbnail as both
            // placeholder and error image; a null URL sets that default image directly.
            it.thumbnail?.also { thumbUrl ->
                Picasso.with(activity)
                        .load(thumbUrl)
                        .fit()
                        .placeholder(StationManager.getCurrentStationDefaultThumbnailRes())
                        .error(StationManager.getCurrentStationDefaultThumbnailRes())
                        .into(this.view!!.track_cover_imv)
            } ?: run {
                this.view!!.track_cover_imv.setImageResource(StationManager.getCurrentStationDefaultThumbnailRes())
            }
        }
    }
}
