package com.prinorel.core.models.other

/**
 * Playback progress that PlayerService posts on EventBus while progress updates are on.
 */
data class UpdateEvent(val currentPosMillis: Long, val totalDurationMillis: Long)
