/*
 * Keeps the current station's recently played songs in a BehaviorSubject and refreshes them on a
 * timer. On first use the object requests the feed, then requests it again every 25 seconds, and
 * each response with content replaces the whole list. observerState delivers lists on the main
 * thread, getLatest picks the newest song, and reload clears the list before fetching again.
 */
package com.prinorel.core.services

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.network.requests.GetRecentSongsRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

object RecentSongsService {

    private val recentSongsSubject: BehaviorSubject<List<RecentSong>> = BehaviorSubject.create()

    init {
        // The interval's first tick comes only after 25 seconds, so this call fills the list at
        // once. Each fetch reads the current station anew, so polling follows a station change.
        configureSongsFetch()
        // refresh the recent songs list periodically
        Observable.interval(25, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { configureSongsFetch() }
    }

    fun observerState(observer: DisposableObserver<List<RecentSong>>): DisposableObserver<List<RecentSong>> {
        return recentSongsSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
    }

    fun getValue(): List<RecentSong>? {
        return recentSongsSubject.value
    }

    fun getLatest(): RecentSong? {
        val value = getValue()

        // A missing value and an empty list both give null; otherwise index 0 is treated as the
        // latest song.
        return if (value != null && value.isNotEmpty()) {
            value[0]
        } else {
            null
        }
    }

    fun reload() {
        // Emitting an empty list first means observers and getLatest show no songs from the
        // previous station while the new request is in flight.
        recentSongsSubject.onNext(listOf())
        configureSongsFetch()
    }

    private fun configureSongsFetch() {
        val url = AppModelHelper.getRecentSongsFeedUrl(StationManager.getCurrentStation().stationInd)
        if (url != null) {
            GetRecentSongsRequest(url)
                    .addCallback(object : RequestCallback<RecentSongsInterface> {
                        override fun onSuccess(result: RecentSongsInterface) {
                            // A response without content leaves the previous list in place.
                            if (result.hasContent()) {
                                recentSongsSubject.onNext(convert(result))
                            }
                        }

                        override fun onError(e: Exception) {
                            Timber.e(e)
                        }
                    })
                    .execute()
        } else {
            Timber.d("configureSongsFetch(), no feedUrl available")
        }

    }

    private fun convert(songs: RecentSongsInterface): List<RecentSong> {
        val converted: MutableList<RecentSong> = arrayListOf()
        if (songs.hasContent()) {
            songs.fetchSongs()?.forEach {
                converted.add(RecentSong(it.title, it.artist, it.thumbnailUrl))
            }
        }

        return converted
    }

}
