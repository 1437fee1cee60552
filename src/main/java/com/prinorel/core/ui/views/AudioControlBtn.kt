/*
 * Draws a round play/stop button in the app's primary colour and swaps its icon as the player
 * state changes. The icon colour follows the brightness of the player controls tint, read afresh
 * through bgTheme on each use: a dark tint gets white icons and a light tint gets black ones.
 * While loading, a spinning progress drawable replaces the icon; it is built and started once in
 * init and reused on every Loading update.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.norlazo.models.ColorsModel
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState

class AudioControlBtn @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatImageView(context, attrs, defStyle) {
    companion object {
        /**
         * Padding in raw pixels on all four sides, not scaled for density.
         */
        const val PADDING = 4
    }
    private lateinit var  loadingDrawable:CircularProgressDrawable
    enum class BgTheme { White,Black }
    init {
        val primaryColor = AppColorHelper.getColor(ColorsModel.Type.Primary)
        background = (resources.getDrawable(R.drawable.audio_btn_bg) as GradientDrawable).apply {
            setColor(primaryColor)
        }
        setImageResource(R.drawable.btn_play )
        setPadding(PADDING,PADDING,PADDING,PADDING)
        loadingDrawable = CircularProgressDrawable(context).apply {
            // bgTheme is a computed getter with no backing field, so it can be read here even
            // though it is declared further down.
            setColorSchemeColors(if (bgTheme == BgTheme.Black) Color.WHITE else Color.BLACK)
            centerRadius = 20f
            strokeWidth = 5f
        }
        loadingDrawable.start()
    }

    fun update(state:PlayerState.State){
        val iconRes = when (state) {
            PlayerState.State.Idle,PlayerState.State.Paused, PlayerState.State.Stopped ->
                if (bgTheme == BgTheme.Black) R.drawable.ic_play_arrow_white else R.drawable.ic_play_arrow_black
            PlayerState.State.Playing -> if (bgTheme == BgTheme.Black) R.drawable.ic_stop_white else R.drawable.ic_stop_black
            else ->0
        }
       // Loading and any other unmatched state map to 0, which clears the icon before the spinner
       // is set below.
       this.setImageResource(iconRes)
        if (state == PlayerState.State.Loading) {
            this.setImageDrawable(loadingDrawable)
        }
    }

    private val bgTheme: BgTheme
        get() {
            val color = AppColorHelper.getColor(ColorsModel.Type.PlayerControlsTint)
            // Weighted brightness on a 0–255 scale. For example, pure red (255, 0, 0) gives about
            // 54, which is below 128, so the theme is Black and the icons are white.
            val luma = (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color))
            return if (luma < 128) BgTheme.Black else BgTheme.White
        }
}
