/*
 * Stand-in for com.github.piasy:rxandroidaudio's RxAudioPlayer, which no registry here serves:
 * plays a PlayConfig through android.media.MediaPlayer as an Observable.
 */
package com.github.piasy.rxandroidaudio

import android.media.MediaPlayer
import io.reactivex.Observable

class RxAudioPlayer private constructor() {

    /** The player of the current play, null before the first. */
    var mediaPlayer: MediaPlayer? = null
        private set

    companion object {
        private val instance = RxAudioPlayer()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Emits true once playback has started, completes when it ends, and fails when the source
     * cannot be played. A new play releases the previous player.
     */
    fun play(config: PlayConfig): Observable<Boolean> = Observable.create { emitter ->
        mediaPlayer?.release()
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            val source = config.url ?: config.file?.absolutePath
                    ?: throw IllegalArgumentException("nothing to play")
            player.setDataSource(source)
            player.isLooping = config.looping
            player.setOnCompletionListener { emitter.onComplete() }
            player.setOnErrorListener { _, what, extra ->
                emitter.tryOnError(IllegalStateException("MediaPlayer error $what/$extra"))
                true
            }
            player.prepare()
            player.start()
            emitter.onNext(true)
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }
}
