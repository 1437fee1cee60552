/*
 * Shows the current station's logo in the navigation drawer header on a themed background colour.
 * It subscribes to the station stream so the logo follows station changes, and it stops listening
 * when the hosting lifecycle owner is destroyed.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.norlazo.models.ColorsModel
import com.norlazo.models.Station
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.bindImagePicasso

import io.reactivex.observers.DisposableObserver

import kotlinx.android.synthetic.main.view_nav_header.view.*

class NavHeaderView : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflation must come before setLogo, which reads app_logo_imv from the inflated layout.
        View.inflate(context, R.layout.view_nav_header, this)
        setBackgroundColor(AppColorHelper.getColor(ColorsModel.Type.NavDrawerLogoBackground))
        // Each station emitted on the stream reloads the logo; an error is only printed.
        val stationObserver = StationManager.observerState(object : DisposableObserver<Station>() {
            override fun onComplete() {}
            override fun onNext(update: Station) { setLogo(update) }
            override fun onError(e: Throwable) { e.printStackTrace() }
        })
        // Released with its activity, so the process-wide station stream does not keep either.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) stationObserver.dispose()
        })
        // Shows the current station at once instead of waiting for the next emission.
        setLogo(StationManager.getCurrentStation())
    }

    private fun setLogo(station: Station) {
        bindImagePicasso(
            context,
            station.stationLogoImageURL,
            app_logo_imv,
            R.drawable.logo
        )
    }
}
