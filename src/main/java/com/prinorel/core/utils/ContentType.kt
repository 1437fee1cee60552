package com.prinorel.core.utils

/**
 * What the player holds; travels as an Intent extra.
 */
enum class ContentType {
    Null, Radio, PodCast
}
