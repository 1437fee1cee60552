/*
 * Connects the app's player actions to the Chromecast session. It builds the MediaInfo handed to
 * the cast manager: either the current station's live AAC stream or the selected podcast's
 * buffered MPEG audio. It also turns receiver playback states into PlayerStateService updates
 * flagged viaChromeCast. currentPlayingContent records which kind of content was last built.
 * Together with podcastToCast and forceReload, it decides in handleLocalAction whether Play
 * reloads the media or only toggles the playing state. The cast manager exists only when
 * AppModelHelper provides a chromecast model; otherwise every call routed through it does nothing.
 */
package com.prinorel.core.services

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.common.images.WebImage
import com.norlazo.utils.AppModelHelper
import com.prinorel.chromecast.ChromeCastPlayerCallback
import com.prinorel.chromecast.helpers.ChromeCastManager
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireContentAgnosticAction

import timber.log.Timber

object ChromeCastPlayerService : ChromeCastPlayerCallback {

    /**
     * Set whenever MediaInfo is built and reset to Null when the session ends; it labels every
     * state update and drives reloadRequired.
     */
    var currentPlayingContent = ContentType.Null

    /**
     * Set by setPodCastToCast and consumed by the next reloadRequired call.
     */
    private var forceReload = false

    @SuppressLint("StaticFieldLeak")
    var chromeCastManager: ChromeCastManager? = null
    /**
     * Null means the radio station is cast; non-null means this podcast is cast.
     */
    private var podcastToCast: Podcast? = null

    /**
     * Without a chromecast model the manager stays null.
     */
    init {
        val chromeCastModel = AppModelHelper.chromeCastModel
        if (chromeCastModel != null) {
            chromeCastManager = ChromeCastManager.getInstance()
                    .init(RadioServersSkinsApp.applicationContext(), chromeCastModel.appId).setCallback(this)
        }

    }

    /**
     * Need this for internal chromecast state management so to
     * take actions. ie decide to reload stream etc.
     */
    fun handleLocalAction(action: PlayerAction) {
        when (action) {
            // Example: radio is being cast and then a podcast is selected, so reloadRequired is
            // true and Play reloads instead of toggling.
            PlayerAction.Play -> if (reloadRequired()) {
                // Most probably media source points to different stream
                // by forcing reload we play it if immediately.
                chromeCastManager?.reloadIfEnabled()
            } else {
                chromeCastManager?.togglePlayingState()
            }
            // Pause, Resume and Stop all go to the same toggle call.
            PlayerAction.Pause, PlayerAction.Resume, PlayerAction.Stop -> chromeCastManager?.togglePlayingState()
            else -> {
            }
        }
    }

    /**
     * Reloads without checking or clearing forceReload.
     */
    fun stopAndReload() {
        chromeCastManager?.reloadIfEnabled()
    }

    /**
     * Also records whether radio or a podcast is now being cast, which later state updates and
     * reloadRequired rely on.
     */
    override fun getStreamMediaInfo(): MediaInfo {
        if (podcastToCast == null) {
            currentPlayingContent = ContentType.Radio
            val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)

            val chromeCastModel = AppModelHelper.chromeCastModel
            if (chromeCastModel != null) {
                // Looked up by the current station's index; with no matching station the media has
                // no title, artist or image.
                val station = chromeCastModel
                        .getStation(StationManager.getCurrentStation().stationInd)

                if (station != null) {
                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, station.title)
                    mediaMetadata.putString(MediaMetadata.KEY_ARTIST, station.subTitle)
                    getTrackImage(station.imageURL)?.let { mediaMetadata.addImage(it) }
                }
            }

            // The current station's stream URL, sent as a live AAC stream.
            return MediaInfo.Builder(
                    AppModelHelper.getRadioStreamUrl(StationManager.getCurrentStation().stationInd))
                    .setContentType("audio/aac").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setMetadata(mediaMetadata)
                    .build()
        } else {
            currentPlayingContent = ContentType.PodCast
            val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
            // Title and artist come from the podcast itself; in the podcast branch the station is
            // used only for the fallback image.
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, podcastToCast?.title)
            mediaMetadata.putString(MediaMetadata.KEY_ARTIST, podcastToCast?.desc)

            val chromeCastModel = AppModelHelper.chromeCastModel
            if (chromeCastModel != null) {
                val station = chromeCastModel
                        .getStation(StationManager.getCurrentStation().stationInd)

                if (station != null) {
                    // The podcast thumbnail comes first, with the station image as fallback. If
                    // the station lookup fails or both are empty, no image is added.
                    val trackImage = podcastToCast?.thumbnailUrl?.let { getTrackImage(it) }
                            ?: getTrackImage(station.imageURL)
                    trackImage?.let { mediaMetadata.addImage(it) }
                }
            }

            // The podcast's own URL, sent as buffered MPEG audio rather than a live stream.
            return MediaInfo.Builder(podcastToCast?.streamUrl)
                    .setContentType("audio/mpeg").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(mediaMetadata)
                    .build()
        }
    }

    /**
     * Mirrors the receiver's state into PlayerStateService with viaChromeCast = true. States not
     * listed here are ignored.
     */
    override fun chromeCastStateChange(playbackState: Int) {
        Timber.d("chromeCastStateChange playbackState: %s", playbackStateToString(playbackState))
        when (playbackState) {
            MediaStatus.PLAYER_STATE_PLAYING -> {
                PlayerStateService.updateState(PlayerState(currentPlayingContent,
                        PlayerState.State.Playing, viaChromeCast = true))
            }
            MediaStatus.PLAYER_STATE_PAUSED -> {
                PlayerStateService.updateState(PlayerState(currentPlayingContent,
                        PlayerState.State.Paused, viaChromeCast = true))
            }
            MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> {
                PlayerStateService.updateState(PlayerState(currentPlayingContent,
                        PlayerState.State.Loading, viaChromeCast = true))
            }
            MediaStatus.PLAYER_STATE_IDLE -> {
                // Idle while the app still records Playing means the receiver stopped by itself,
                // so a Stop is sent to the rest of the player. The check must run before the Idle
                // update below, which overwrites the state it reads.
                if (PlayerStateService.getValue() != null && PlayerStateService.getValue()?.state === PlayerState.State.Playing) {
                    val action = PlayerAction.Stop
                    // The tag marks the Stop as coming from the cast service.
                    action.tag = ChromeCastPlayerService::class.java.simpleName
                    fireContentAgnosticAction(action)
                }

                PlayerStateService.updateState(PlayerState(currentPlayingContent,
                        PlayerState.State.Idle, viaChromeCast = true))
            }
        }

    }

    /**
     * Clears the content type and reports Idle with viaChromeCast false.
     */
    override fun onSessionEnded() {
        currentPlayingContent = ContentType.Null
        PlayerStateService.updateState(PlayerState(currentPlayingContent,
                PlayerState.State.Idle, viaChromeCast = false))
    }

    fun onActivityResumed() {
        chromeCastManager?.onActivityResumed()
    }

    fun onActivityPaused() {
        chromeCastManager?.onActivityPaused()
    }

    /**
     * Passing null switches back to radio; in either case the next Play reloads.
     */
    fun setPodCastToCast(podCastToCast: Podcast?) {
        this.podcastToCast = podCastToCast
        forceReload = true
    }

    /**
     * A null or empty URL gives no image: the cast device cannot fetch the app's own resources.
     */
    private fun getTrackImage(trackThumbUrl: String?): WebImage? {
        return if (!TextUtils.isEmpty(trackThumbUrl)) {
            // The URL is set as an already-encoded path without parsing, so it is passed on as
            // given.
            WebImage(Uri.Builder().encodedPath(trackThumbUrl).build())
        } else null
    }

    /**
     * Used only to make the debug log readable.
     */
    private fun playbackStateToString(state: Int): String {
        when (state) {
            MediaStatus.PLAYER_STATE_UNKNOWN -> return "PLAYER_STATE_UNKNOWN"
            MediaStatus.PLAYER_STATE_IDLE -> return "PLAYER_STATE_IDLE"
            MediaStatus.PLAYER_STATE_PLAYING -> return "PLAYER_STATE_PLAYING"
            MediaStatus.PLAYER_STATE_PAUSED -> return "PLAYER_STATE_PAUSED"
            MediaStatus.PLAYER_STATE_BUFFERING -> return "PLAYER_STATE_BUFFERING"
            MediaStatus.PLAYER_STATE_LOADING -> return "PLAYER_STATE_LOADING"
            else -> return "UNKNOWN: $state"
        }
    }

    /**
     * forceReload wins once and is then cleared. Otherwise a reload is needed only when the
     * selection no longer matches what was last built: radio was cast but a podcast is now set, or
     * a podcast was cast but it has been cleared. Null content never reloads.
     */
    private fun reloadRequired(): Boolean {
        if (forceReload) {
            forceReload = false
            return true
        } else {

            return when (currentPlayingContent) {
                ContentType.Radio -> {
                    podcastToCast != null
                }
                ContentType.PodCast -> {
                    podcastToCast == null
                }
                ContentType.Null -> false
            }
        }
    }
}
