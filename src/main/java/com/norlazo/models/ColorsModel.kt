/*
 * Holds eleven color values as plain strings, with a nested enum listing eleven color roles. Being
 * a data class, it compares by value and supports copy with changed fields.
 */
package com.norlazo.models

data class ColorsModel(
    val primaryColor: String,
    val secondaryColor: String,
    val menuSelectionColor: String,
    val sideMenuTextColor: String,
    val sideMenuBackgroundColor: String,
    val sideMenuLogoBackgroundColor: String,
    val sideMenuSelectedTextColor: String,
    val playerAlbumTitleColor: String,
    val playerAlbumSubTitleColor: String,
    val playerControlsTintColor: String,
    val featuredMenuItemTextColor: String

) {

    /**
     * This nested enum keeps no reference to an outer instance, so it is written as
     * ColorsModel.Type.
     */
    enum class Type {
        Primary,
        Secondary,
        NavDrawerSelectedBg,
        NavDrawerText,
        NavDrawerSelectedText,
        NavDrawerBackground,
        NavDrawerLogoBackground,
        PlayerTitle,
        PlayerSubTitle,
        PlayerControlsTint,
        FeaturedMenuItemTextColor
    }
}
