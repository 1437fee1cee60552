package com.prinorel.chromecast

import com.google.android.gms.cast.MediaInfo

/**
 * What ChromeCastManager asks of the app: the media to load, and the receiver's state changes.
 */
interface ChromeCastPlayerCallback {
    fun getStreamMediaInfo(): MediaInfo

    /**
     * @param playbackState one of MediaStatus.PLAYER_STATE_*
     */
    fun chromeCastStateChange(playbackState: Int)

    fun onSessionEnded()
}
