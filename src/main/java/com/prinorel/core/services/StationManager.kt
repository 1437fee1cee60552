/*
 * Holds the selected station, its fallback cover drawable and a BehaviorSubject that announces
 * station changes. On first use it restores the station index saved in shared preferences, falling
 * back to 0, and prefetches selector images. changeStation drives the other services: it publishes
 * and saves the new station, clears and refetches recent songs, recomputes the thumbnail, restarts
 * playback if the radio was playing and stops an active cast session.
 */
package com.prinorel.core.services

import com.norlazo.models.Station
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.SharedPrefsHelper.PREF_KEYS
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.isChromeCastActive
import com.prinorel.core.utils.isRadioPlaying
import com.prinorel.core.utils.preFetchImageIfNecessary
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

object StationManager {

    /**
     * Starts without a value and is fed only by changeStation, so the station restored at startup
     * is not emitted to observers.
     */
    private val stationSubject: BehaviorSubject<Station> = BehaviorSubject.create()
    /**
     * True only when several stations exist and no selection was ever saved, which the -1 default
     * below detects; changeStation sets it to false.
     */
    var stationNotChosen = true
    private lateinit var currentStation: Station
    private var currentStationDefaultThumbnailRes: Int = R.drawable.defaultcover1

    init {
        stationNotChosen = hasMultipleStations() && SharedPrefsHelper.getInt(PREF_KEYS.STATION_SELECTION, -1) == -1
        // currentStation must be set before findDefaultThumbnailRes() reads it, because it is
        // lateinit.
        currentStation = AppModelHelper.getStation(SharedPrefsHelper.getInt(PREF_KEYS.STATION_SELECTION, 0))
        currentStationDefaultThumbnailRes = findDefaultThumbnailRes()
        preFetchStationImagesIfNecessary()
    }

    fun observerState(observer: DisposableObserver<Station>): DisposableObserver<Station> {
        return stationSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
    }

    @JvmStatic
    fun getCurrentStation(): Station {
        return currentStation
    }

    @JvmStatic
    fun setCurrentStation(currentStation: Station) {
        this.currentStation = currentStation
    }

    @JvmStatic
    fun getCurrentStationDefaultThumbnailRes(): Int {
        return currentStationDefaultThumbnailRes
    }

    @JvmStatic
    fun setCurrentStationDefaultThumbnailRes(currentStationDefaultThumbnailRes: Int) {
        this.currentStationDefaultThumbnailRes = currentStationDefaultThumbnailRes
    }

    fun changeStation(newInd: Int) {
        // An index equal to or above the station count, such as 3 with three stations, returns
        // without changing anything.
        if (newInd >= AppModelHelper.getStationCount()) return

        stationNotChosen = false

        val station = AppModelHelper.getStation(newInd)
        currentStation = station
        stationSubject.onNext(station)

        // save new station
        SharedPrefsHelper.setInt(PREF_KEYS.STATION_SELECTION, newInd)

        // get latest songs list for this station
        RecentSongsService.reload()

        // change default bg
        currentStationDefaultThumbnailRes = findDefaultThumbnailRes()

        // restart Player if necessary
        val radioState = PlayerStateService.getValue()
        // Play is fired only if the radio was playing and only after currentStation was replaced,
        // so stopped playback stays stopped.
        if (radioState != null && isRadioPlaying(radioState)) {
            fireRadioAction(PlayerAction.Play)
        }

        // if CC is rolling, stop always
        if (isChromeCastActive) {
            ChromeCastPlayerService.stopAndReload()
        }

    }

    val stations: List<Station>
        get() = AppModelHelper.stations

    @JvmStatic
    fun hasMultipleStations(): Boolean {
        return AppModelHelper.getStationCount() > 1
    }

    private fun findDefaultThumbnailRes(): Int {
        // Station index 0 uses defaultcover1. Later stations use a drawable named defaultcover2 if
        // the app has one, since getIdentifier returns 0 when it is missing.
        if (currentStation.stationInd > 0) {
            val res = RadioServersSkinsApp.applicationContext().resources.getIdentifier("defaultcover2", "drawable", RadioServersSkinsApp.applicationContext().packageName)
            return if (res != 0) {
                res
            } else R.drawable.defaultcover1
        } else {
            return R.drawable.defaultcover1
        }
    }

    private fun preFetchStationImagesIfNecessary() {
        // Selector images are prefetched, one per station index, only when there is more than one
        // station.
        if (AppModelHelper.getStationCount() > 1) {
            val stationCount = AppModelHelper.getStationCount()
            for (i in 0 until stationCount) {
                preFetchImageIfNecessary(RadioServersSkinsApp.applicationContext(), AppModelHelper.getStation(i).stationSelectorImageURL)
            }
        }
    }

}
