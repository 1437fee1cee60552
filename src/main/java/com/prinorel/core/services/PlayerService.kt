/*
 * Runs audio playback as a started service: each start intent carries a PlayerAction and its
 * extras, which onStartCommand stores in fields before refreshState applies them to the single
 * ExoPlayer built in onCreate. Player state changes are published to PlayerStateService, so other
 * code can observe Idle, Loading, Playing, Paused or Stopped. The notification shows contentTitle,
 * contentText and contentThumbnailUrl. For radio these come from the first entry of
 * RecentSongsService's stream, and for podcasts from intent extras. Posting the notification moves
 * the service to the foreground. Audio focus changes go through configurePlayerState, which pauses
 * the player, ducks its volume or restores it.
 */
package com.prinorel.core.services

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.os.IBinder

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.prinorel.core.R
import com.prinorel.core.models.other.UpdateEvent
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.ui.MainActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * onBind returns null, so commands can only arrive as startService intents and their extras, never
 * through a binding.
 */
class PlayerService : Service() {

    /**
     * Created in onCreate and set to null in onDestroy; the audio focus listener checks for null
     * before touching it.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var playerNotifManager: PlayerNotificationManager? = null
    private var dataSourceFactory: DefaultDataSourceFactory? = null
    private var audioManager: AudioManager? = null
    private val disposables = CompositeDisposable()
    /**
     * The recent-songs subscription. It is replaced on every radio Play and disposed on podcast
     * Play and in onDestroy, so at most one is live.
     */
    private var songObserver: DisposableObserver<List<RecentSong>>? = null
    /**
     * The one-second progress ticker; it is null whenever progress updates are off.
     */
    private var podcastProgressObserver: Disposable? = null

    /**
     * Holds one of the three AUDIO_ constants. It starts as no-focus-no-duck, so
     * configurePlayerState keeps the player paused until a focus request is granted.
     */
    private var currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
    /**
     * A pending request to start playback. Play sets it, and a transient focus loss sets it to
     * whether the player was playing. The first configurePlayerState call that has focus or may
     * duck consumes it and resets it to false.
     */
    private var playOnFocusGain = false

    private var contentType: ContentType? = null
    /**
     * The last action received. It is reused when a sticky restart delivers no extras, and it is
     * set to null by any intent whose extras lack EXTRA_ACTION.
     */
    private var action: PlayerAction? = null

    private var sourceUri: Uri? = null
    /**
     * A value of -1 means no seek is pending.
     */
    private var seekToPosMillis: Long = -1L

    // metadata shown in the playback notification
    var contentTitle: String? = null
    var contentText: String? = null
    var contentThumbnailUrl: String? = null
    // Picasso holds targets weakly: this keeps the cover's target alive until it is called.
    private var largeIconTarget: Target? = null

    companion object {
        private const val AUDIO_NO_FOCUS_NO_DUCK = 0
        private const val AUDIO_NO_FOCUS_CAN_DUCK = 1
        private const val AUDIO_FOCUSED = 2

        // notification id and channel
        private const val PLAYBACK_NOTIF_ID = 234
        private const val PLAYER_CHANNEL_ID = "PLAYER_CHANNEL_ID"

        // state used to configure the player
        const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"
        const val EXTRA_ACTION = "EXTRA_ACTION"
        const val EXTRA_SOURCE_URL = "EXTRA_SOURCE_URL"
        const val EXTRA_SEEK_TO_POSITION = "EXTRA_SEEK_TO_POSITION"
        const val EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES = "EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES"

        // extra metadata for podcast scenarios
        const val EXTRA_PODCAST_TITLE = "EXTRA_PODCAST_TITLE"
        const val EXTRA_PODCAST_DESC = "EXTRA_PODCAST_DESC"
        const val EXTRA_PODCAST_THUMB_URL = "EXTRA_PODCAST_THUMB_URL"

        // player volume levels
        const val VOLUME_DUCK = 0.2f
        const val VOLUME_NORMAL = 1.0f
    }

    override fun onCreate() {
        super.onCreate()
        Timber.d("onCreate")

        exoPlayer = SimpleExoPlayer.Builder(this)
            .setTrackSelector(DefaultTrackSelector(this))
            .build()
        // The player is ready to start as soon as a source is prepared; configurePlayerState turns
        // this off when focus is not granted.
        exoPlayer?.playWhenReady = true
        exoPlayer?.addListener(playerEventListener)

        // Default (8000 ms) connect and read timeouts. true allows redirects between http and https.
        dataSourceFactory = DefaultDataSourceFactory(
            this, null, DefaultHttpDataSourceFactory(
                Util.getUserAgent(
                    this,
                    "AudioPlayer"
                ),
                null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                true
            )
        )

        audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Creates the notification channel named by R.string.player_channel_name and posts under
        // PLAYBACK_NOTIF_ID. The two adapters below supply content and react to posting and
        // cancelling.
        this.playerNotifManager = PlayerNotificationManager.createWithNotificationChannel(
            this,
            PLAYER_CHANNEL_ID,
            R.string.player_channel_name,
            PLAYBACK_NOTIF_ID,
            object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun getCurrentContentTitle(player: Player): String {
                    return contentTitle ?: "Unknown Title"
                }

                // Tapping the notification opens MainActivity. A fixed request code of 0 with
                // FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return PendingIntent.getActivity(
                        baseContext,
                        0,
                        Intent(baseContext, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

                override fun getCurrentContentText(player: Player): String? {
                    return contentText ?: ""
                }

                // Returns the current station's default thumbnail at once. When a thumbnail URL is
                // set, Picasso loads it in the background and passes it to callback.onBitmap,
                // which replaces the icon later. A failed or null load leaves the default in
                // place.
                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    contentThumbnailUrl?.let {
                        Picasso.with(this@PlayerService)
                            .load(it)
                            .into(object : Target {
                                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                    bitmap?.let { bm -> callback.onBitmap(bm) }
                                }

                                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                                override fun onBitmapFailed(errorDrawable: Drawable?) {}
                            }.also { largeIconTarget = it })
                    }

                    return BitmapFactory.decodeResource(resources, StationManager.getCurrentStationDefaultThumbnailRes())
                }
            },
            object : PlayerNotificationManager.NotificationListener {

                // Each post calls startForeground with the posted notification, so the service
                // runs in the foreground while it is shown.
                override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                    startForeground(notificationId, notification)
                }

                // Cancelling the notification ends the service, which leads to onDestroy and its
                // final Idle state.
                override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                    stopSelf()
                }
            }
        )

        this.playerNotifManager?.setSmallIcon(R.drawable.ic_notification)

        // Attaching the player lets the notification follow its state and offer controls for it.
        this.playerNotifManager?.setPlayer(exoPlayer)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")

        // A sticky restart after the process was killed delivers a null intent.
        val extras = intent?.extras

        // update metadata
        if (extras != null) {
            // A missing EXTRA_ACTION yields null here. That skips every branch below, reaches the
            // progress-toggle check, and leaves action null for later refreshState calls.
            action = extras.get(EXTRA_ACTION) as PlayerAction?

            Timber.d("onStartCommand, action: $action")

            when(action) {
                PlayerAction.Play -> {
                    Timber.d("PlayerAction.Play")

                    // The content type is read only on Play; other actions keep the previous one,
                    // which the listener then reports.
                    contentType = extras.get(EXTRA_CONTENT_TYPE) as ContentType?
                    (extras.get(EXTRA_SOURCE_URL) as String?)?.let { sourceUri = Uri.parse(it) }

                    when(contentType) {
                        ContentType.Radio -> {
                            // For radio, the notification metadata then follows the songs stream
                            // instead of the extras.
                            subscribeToSongsFetch()
                        }
                        ContentType.PodCast -> {
                            // The radio's songs no longer feed the notification.
                            songObserver?.dispose()
                            contentTitle = extras.getString(EXTRA_PODCAST_TITLE)
                            contentText = extras.getString(EXTRA_PODCAST_DESC)
                            contentThumbnailUrl = extras.getString(EXTRA_PODCAST_THUMB_URL)
                            // Makes the notification manager query the adapter again, picking up
                            // the new title, text and thumbnail.
                            playerNotifManager?.invalidate()
                        }
                        else -> {}
                    }

                    refreshState()
                    return START_STICKY
                }
                PlayerAction.Stop -> {
                    Timber.d("PlayerAction.Stop")
                    refreshState()
                    return START_STICKY
                }
                PlayerAction.Pause -> {
                    Timber.d("PlayerAction.Pause")
                    refreshState()
                    return START_STICKY
                }
                PlayerAction.Resume -> {
                    Timber.d("PlayerAction.Resume")
                    refreshState()
                    return START_STICKY
                }
                PlayerAction.SeekTo -> {
                    Timber.d("PlayerAction.SeekTo")
                    // If the position is missing it stays -1, and refreshState performs no seek.
                    seekToPosMillis = extras.getLong(EXTRA_SEEK_TO_POSITION, -1L)
                    refreshState()
                    return START_STICKY
                }
                else -> {}
            }

            // only checked when no player action was handled
            if (extras.containsKey(EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES)) {
                Timber.d("EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES")
                // The extra's boolean chooses the mode: true starts one-second position updates,
                // false stops them.
                togglePodcastProgressUpdates(extras.getBoolean(EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES))
            }
        } else {
            // no extras, re-apply the current action
            refreshState()
        }

        return START_STICKY
    }

    /**
     * Applies the stored action to the player. It runs after each action intent, and again with
     * the same stored fields when a sticky restart delivers no extras.
     */
    private fun refreshState() {
        when(action) {
            PlayerAction.Play -> {
                playOnFocusGain = true
                // Each Play prepares a fresh source, so a repeated Play, including one reapplied
                // after a restart, starts the stream again from the beginning.
                exoPlayer?.prepare(ProgressiveMediaSource.Factory(dataSourceFactory!!)
                    .createMediaSource(MediaItem.fromUri(sourceUri!!)))
                // Focus is requested after playOnFocusGain is set. When focus is granted,
                // configurePlayerState sets volume 1.0, keeps playWhenReady true and clears the
                // flag; when it is refused, the player is paused.
                tryToGetAudioFocus()
                configurePlayerState()
            }
            PlayerAction.Stop -> {
                exoPlayer?.playWhenReady = false
                giveUpAudioFocus()
                playOnFocusGain = false
                // Stopping the service runs onDestroy, which releases the player and publishes
                // Idle.
                stopSelf()
            }
            PlayerAction.Pause -> {
                exoPlayer?.playWhenReady = false
                // Paused is published directly here, with no source URI.
                PlayerStateService.updateState(
                    PlayerState(
                        contentType,
                        PlayerState.State.Paused
                    )
                )
            }
            // Resume asks for no audio focus; the player listener reports the resulting state.
            PlayerAction.Resume -> { exoPlayer?.playWhenReady = true }
            PlayerAction.SeekTo -> {
                if (seekToPosMillis > -1) {
                    exoPlayer?.seekTo(seekToPosMillis)
                    // Resetting to -1 means a later refresh without a new position, such as a
                    // sticky restart, does not seek again.
                    seekToPosMillis = -1L
                }
            }
            else -> {}
        }
    }

    /**
     * Disposing first keeps a single subscription. Each emitted list updates the notification from
     * its first song only.
     */
    private fun subscribeToSongsFetch() {
        songObserver?.dispose()
        songObserver = RecentSongsService.observerState(object : DisposableObserver<List<RecentSong>>() {
            override fun onNext(t: List<RecentSong>) {
                // An empty list leaves the previous title, artist and thumbnail in place.
                if (t.isEmpty()) return

                val firstSong = t[0]

                firstSong?.let {
                    contentTitle = it.title
                    contentText = it.artist
                    contentThumbnailUrl = it.thumbnail

                    playerNotifManager?.invalidate()
                }
            }

            override fun onError(e: Throwable) {
                // After onError the stream emits nothing more, so the notification keeps its last
                // metadata until the next radio Play subscribes again.
                e.printStackTrace()
            }

            override fun onComplete() {}
        })
    }

    private fun togglePodcastProgressUpdates(enableUpdates: Boolean) {
        if (enableUpdates) {
            // Disposing any running ticker first means repeated enable calls do not stack timers.
            podcastProgressObserver?.dispose()
            podcastProgressObserver = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    exoPlayer?.let { player ->
                        EventBus.getDefault()?.post(UpdateEvent(
                            currentPosMillis = player.currentPosition,
                            totalDurationMillis = player.duration
                        ))
                    }
                }
        } else {
            podcastProgressObserver?.let {
                if (!it.isDisposed)
                    it.dispose()
                // Clearing the field makes a later disable a no-op and lets the next enable start
                // from scratch.
                podcastProgressObserver = null
            }
        }
    }

    private fun tryToGetAudioFocus() {
        // Uses the stream-based request. GRANTED gives AUDIO_FOCUSED; any other result, or a null
        // audioManager, gives no focus and no ducking.
        val result = audioManager?.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        currentAudioFocusState = if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            AUDIO_FOCUSED
        } else {
            AUDIO_NO_FOCUS_NO_DUCK
        }
    }

    private fun giveUpAudioFocus() {
        // The state is reset only when abandoning is granted; otherwise the previous focus state
        // is kept.
        if (audioManager?.abandonAudioFocus(mOnAudioFocusChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
    }

    /**
     * Reconfigures the player according to audio focus settings and starts/restarts it. This method
     * starts/restarts the ExoPlayer instance respecting the current audio focus state. So if we
     * have focus, it will play normally; if we don't have focus, it will either leave the player
     * paused or set it to a low volume, depending on what is allowed by the current focus settings.
     */
    private fun configurePlayerState() {
        if (currentAudioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            // we don't have audio focus and can't duck
            exoPlayer?.playWhenReady = false
        } else {
            // For example, after AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK the volume drops to 0.2 and
            // playback continues. A later AUDIOFOCUS_GAIN brings it back to 1.0.
            if (currentAudioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                exoPlayer?.volume = VOLUME_DUCK // we'll be relatively quiet
            } else {
                exoPlayer?.volume = VOLUME_NORMAL // we can be loud again
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (playOnFocusGain) {
                exoPlayer?.playWhenReady = true
                playOnFocusGain = false
            }
        }
    }

    override fun onDestroy() {
        // The player is detached from the notification manager before it is released.
        playerNotifManager?.setPlayer(null)
        exoPlayer?.release()
        exoPlayer = null
        disposables.dispose()
        songObserver?.dispose()
        // Stops and clears the progress ticker if it is running.
        togglePodcastProgressUpdates(false)
        // A null content type with Idle tells observers that nothing is loaded any more.
        PlayerStateService.updateState(
            PlayerState(
                null,
                PlayerState.State.Idle
            )
        )
        super.onDestroy()
    }

    /**
     * Maps ExoPlayer states to PlayerState values. READY splits into Playing or Paused by
     * playWhenReady, and only those two carry sourceUri.
     */
    private val playerEventListener = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> {
                    PlayerStateService.updateState(
                        PlayerState(
                            contentType,
                            PlayerState.State.Idle
                        )
                    )
                }
                Player.STATE_BUFFERING -> {
                    PlayerStateService.updateState(
                        PlayerState(
                            contentType,
                            PlayerState.State.Loading
                        )
                    )
                }
                Player.STATE_READY -> {
                    if (playWhenReady) {
                        PlayerStateService.updateState(
                            PlayerState(
                                contentType,
                                PlayerState.State.Playing,
                                podCastUri = sourceUri
                            )
                        )
                    } else {
                        PlayerStateService.updateState(
                            PlayerState(
                                contentType,
                                PlayerState.State.Paused,
                                podCastUri = sourceUri
                            )
                        )
                    }
                }
                Player.STATE_ENDED -> {
                    PlayerStateService.updateState(
                        PlayerState(
                            contentType,
                            PlayerState.State.Stopped
                        )
                    )
                }
            }
        }

        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}

        // Errors get no handling of their own; the player's move to STATE_IDLE after a failure is
        // published as Idle above.
        override fun onPlayerError(error: ExoPlaybackException) {}
    }

    /**
     * Updates the focus state and then reapplies it. Permanent loss pauses the player and leaves
     * playOnFocusGain unchanged. Transient loss also records whether the player was playing, so a
     * later gain resumes it.
     */
    private val mOnAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> currentAudioFocusState = AUDIO_FOCUSED
            AudioManager.AUDIOFOCUS_LOSS -> {// Lost focus for an unbounded amount of time
                currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {// Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                currentAudioFocusState = AUDIO_NO_FOCUS_NO_DUCK
                // If the player was playing, a later AUDIOFOCUS_GAIN sees playOnFocusGain true and
                // restarts it at full volume.
                playOnFocusGain = exoPlayer?.playWhenReady ?: false
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                currentAudioFocusState = AUDIO_NO_FOCUS_CAN_DUCK
        }

        // Skipped once onDestroy has set the player to null, since focus may still change after
        // that.
        if (exoPlayer != null) {
            configurePlayerState()
        }
    }
}
