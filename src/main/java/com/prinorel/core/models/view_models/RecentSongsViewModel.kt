/*
 * Exposes the recently played songs as LiveData fed by RecentSongsService. The first
 * getRecentSongs() call subscribes, and each emitted list replaces the previous one. The kept
 * disposable is released in onCleared.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prinorel.core.services.RecentSongsService
import io.reactivex.observers.DisposableObserver

class RecentSongsViewModel : ViewModel() {

    companion object{}

    private val recentSongsData: MutableLiveData<List<RecentSong>> by lazy {
        MutableLiveData<List<RecentSong>>().also {
            subscribeToSongsFetch()
        }
    }

    private var observer: DisposableObserver<List<RecentSong>>? = null

    fun getRecentSongs(): LiveData<List<RecentSong>> {
        return recentSongsData
    }

    private fun subscribeToSongsFetch() {
        val o = object : DisposableObserver<List<RecentSong>>() {
            override fun onNext(update: List<RecentSong>) {
                // Assigning value directly means onNext must run on the main thread, as
                // LiveData.setValue requires.
                recentSongsData.value = update
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {

            }
        }
        observer = RecentSongsService.observerState(o)
    }

    override fun onCleared() {
        // The null check covers a view model that is cleared before getRecentSongs ever
        // subscribed.
        observer?.dispose()
    }

}
