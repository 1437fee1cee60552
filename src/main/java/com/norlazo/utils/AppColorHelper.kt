package com.norlazo.utils

import android.graphics.Color
import com.norlazo.FeedManager
import com.norlazo.models.ColorsModel

/**
 * The loaded feed's colours as colour ints.
 */
object AppColorHelper {

    fun getColor(type: ColorsModel.Type): Int {
        val colors = FeedManager.getAppModel()?.colors
        val value = when (type) {
            ColorsModel.Type.Primary -> colors?.primaryColor
            ColorsModel.Type.Secondary -> colors?.secondaryColor
            ColorsModel.Type.NavDrawerSelectedBg -> colors?.menuSelectionColor
            ColorsModel.Type.NavDrawerText -> colors?.sideMenuTextColor
            ColorsModel.Type.NavDrawerSelectedText -> colors?.sideMenuSelectedTextColor
            ColorsModel.Type.NavDrawerBackground -> colors?.sideMenuBackgroundColor
            ColorsModel.Type.NavDrawerLogoBackground -> colors?.sideMenuLogoBackgroundColor
            ColorsModel.Type.PlayerTitle -> colors?.playerAlbumTitleColor
            ColorsModel.Type.PlayerSubTitle -> colors?.playerAlbumSubTitleColor
            ColorsModel.Type.PlayerControlsTint -> colors?.playerControlsTintColor
            ColorsModel.Type.FeaturedMenuItemTextColor -> colors?.featuredMenuItemTextColor
        }
        return Color.parseColor(value)
    }

    val primaryColor: Int
        get() = getColor(ColorsModel.Type.Primary)
}
