/*
 * Exposes podcast items, keyed by string, as LiveData fed by PodCastService. The subscription is
 * made lazily on the first getPodcasts() call. Each map the service emits replaces the previous
 * one.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prinorel.core.services.PodCastItem
import com.prinorel.core.services.PodCastService
import io.reactivex.observers.DisposableObserver
import java.util.HashMap

class PodcastsViewModel : ViewModel() {

    private val podcastsData: MutableLiveData<HashMap<String, PodCastItem>> by lazy {
        MutableLiveData<HashMap<String, PodCastItem>>().also {
            subscribeToPodcastFetch()
        }
    }

    fun getPodcasts(): LiveData<HashMap<String, PodCastItem>> {
        return podcastsData
    }

    private fun subscribeToPodcastFetch() {
        val o = object : DisposableObserver<java.util.HashMap<String, PodCastItem>>() {
            override fun onNext(update: HashMap<String, PodCastItem>) {
                // postValue lets the service deliver updates from any thread.
                podcastsData.postValue(update)
            }

            // Errors are only printed, and the last posted map stays in place.
            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

            override fun onComplete() {

            }
        }
        PodCastService.observeContent(o)
    }

}
