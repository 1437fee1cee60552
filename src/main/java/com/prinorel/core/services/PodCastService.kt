/*
 * Fetches podcast lists for each on-demand section of the current station and publishes them
 * together as one map through a BehaviorSubject. The requests start only once, when the object is
 * first used. Each successful response is converted to Podcast view models and merged by update,
 * which emits the whole map again. observeContent delivers the latest map, and later ones, on the
 * main thread; getValue reads it directly and gives null before any feed has answered.
 */
package com.prinorel.core.services

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.network.requests.GetPodcastsRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.podcasts.PodcastListInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

object PodCastService {

    /**
     * Maps each feed URL to its PodCastItem and holds no value until the first update.
     */
    private val onDemandSubject: BehaviorSubject<HashMap<String, PodCastItem>> = BehaviorSubject.create()

    init {
        configurePodCastFetch()
    }

    fun observeContent(observer: DisposableObserver<HashMap<String, PodCastItem>>): DisposableObserver<HashMap<String, PodCastItem>> {
        return onDemandSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
    }

    fun getValue(): HashMap<String, PodCastItem>? {
        return onDemandSubject.value
    }

    private fun configurePodCastFetch() {
        val stationInd = StationManager.getCurrentStation().stationInd
        val onDemandsCount = AppModelHelper.countOnDemandSections(stationInd)
        // A count of 2 requests sections 0 and 1; a count of zero sends no request, and the
        // subject stays empty.
        for (i in 0 until onDemandsCount) {
            val url = AppModelHelper.getPodcastFeedUrl(stationInd, i)
            if (url != null) {
                GetPodcastsRequest(url)
                        .addCallback(object : RequestCallback<PodcastListInterface> {
                            override fun onSuccess(result: PodcastListInterface) {
                                update(result)
                            }

                            override fun onError(e: Exception) {
                                Timber.e(e)
                            }
                        })
                        .execute()
            } else {
                Timber.d("configurePodCastFetch(), no feedUrl available")
            }

        }

    }

    /**
     * Entries are keyed by feed URL, so a second response for the same feed replaces its entry
     * while other feeds' entries stay. Each emission holds every feed received so far; responses
     * arrive on several network threads, so one update runs at a time.
     */
    @Synchronized
    internal fun update(result: PodcastListInterface) {
        val converted = convert(result)
        // The map held by the subject is changed in place, and that same instance is emitted
        // again.
        val currentValue = getValue() ?: hashMapOf()
        currentValue[result.feedUrl] = PodCastItem(result.feedUrl, converted)
        onDemandSubject.onNext(currentValue)
    }

    private fun convert(podcasts: PodcastListInterface): List<Podcast> {
        val converted: MutableList<Podcast> = arrayListOf()
        if (podcasts.hasContent()) {
            // When hasContent is false or fetchPodcasts returns null, the list is empty, and
            // update still stores an entry for the feed.
            podcasts.fetchPodcasts()?.forEach {
                converted.add(Podcast(it.title, it.description, it.imageUrl, it.streamUrl))
            }
        }

        return converted
    }

}
