/*
 * Stand-in for com.github.piasy:rxandroidaudio's AudioRecorder, which no registry here serves:
 * only the members ShoutOutFragment calls, recording through android.media.MediaRecorder.
 */
package com.github.piasy.rxandroidaudio

import android.media.MediaRecorder
import android.os.SystemClock
import java.io.File

class AudioRecorder private constructor() {

    private var recorder: MediaRecorder? = null
    private var startedAt = -1L

    companion object {
        private val instance = AudioRecorder()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Sets up a recording into [outputFile]; false when the recorder refuses the settings.
     */
    fun prepareRecord(audioSource: Int, outputFormat: Int, audioEncoder: Int, outputFile: File?): Boolean {
        if (outputFile == null) return false
        release()
        val mediaRecorder = MediaRecorder()
        return try {
            mediaRecorder.setAudioSource(audioSource)
            mediaRecorder.setOutputFormat(outputFormat)
            mediaRecorder.setAudioEncoder(audioEncoder)
            mediaRecorder.setOutputFile(outputFile.absolutePath)
            mediaRecorder.prepare()
            recorder = mediaRecorder
            true
        } catch (e: Exception) {
            mediaRecorder.release()
            false
        }
    }

    fun startRecord(): Boolean {
        val mediaRecorder = recorder ?: return false
        return try {
            mediaRecorder.start()
            startedAt = SystemClock.elapsedRealtime()
            true
        } catch (e: RuntimeException) {
            false
        }
    }

    /**
     * Whole seconds recorded so far; 0 when nothing records.
     */
    fun progress(): Int {
        return if (startedAt < 0) 0 else ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()
    }

    /**
     * Stops the recording and returns its length in seconds, or -1 when nothing recorded.
     */
    fun stopRecord(): Int {
        val mediaRecorder = recorder ?: return -1
        val length = progress()
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            return -1
        } finally {
            release()
        }
        return length
    }

    private fun release() {
        recorder?.release()
        recorder = null
        startedAt = -1L
    }
}
