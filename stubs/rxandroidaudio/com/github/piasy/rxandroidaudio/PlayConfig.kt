/*
 * Stand-in for com.github.piasy:rxandroidaudio's PlayConfig, which no registry here serves: what
 * RxAudioPlayer plays (a URL or a file) and whether it loops.
 */
package com.github.piasy.rxandroidaudio

import java.io.File

class PlayConfig private constructor(val url: String?, val file: File?, val looping: Boolean) {

    class Builder internal constructor(private val url: String?, private val file: File?) {
        private var looping = false

        fun looping(looping: Boolean): Builder {
            this.looping = looping
            return this
        }

        fun build() = PlayConfig(url, file, looping)
    }

    companion object {
        @JvmStatic
        fun url(url: String?) = Builder(url, null)

        @JvmStatic
        fun file(file: File?) = Builder(null, file)
    }
}
