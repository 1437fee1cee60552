package com.norlazo.models

/**
 * The featured drawer entry's background image, and whether its title is shown over it.
 */
data class FeaturedWebMoreInfo(
    val featuredMenuBackgroundURL: String?,
    val displayFeaturedMenuTitle: Boolean?
)
