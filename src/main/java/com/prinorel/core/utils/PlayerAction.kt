package com.prinorel.core.utils

/**
 * A command for the player; travels as an Intent extra. tag names the sender.
 */
enum class PlayerAction {
    Play, Stop, Pause, Resume, SeekTo;

    var tag: String? = null
}
