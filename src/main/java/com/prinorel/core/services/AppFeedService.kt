/*
 * Holds the app feed in a BehaviorSubject, so each subscriber receives the latest feed string on
 * the main thread. The first access to the object triggers one fetch of the URL read from
 * resources. The result or the error goes into the subject, and nothing fetches again afterwards.
 */
package com.prinorel.core.services

import android.text.TextUtils

import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.network.requests.FetchFeedRequest
import com.prinorel.core.network.requests.RequestCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

object AppFeedService {

    /**
     * BehaviorSubject replays the last value, or a stored error, to late subscribers; after an
     * error it accepts no more items.
     */
    private var appFeedSubject = BehaviorSubject.create<String>()

    init{
        fetchLatest()
    }

    fun observerFeed(observer: DisposableObserver<String>): DisposableObserver<String> {

        return appFeedSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
    }

    private fun fetchLatest() {
        val context = RadioServersSkinsApp.applicationContext()
        val feedUrl = context.getString(R.string.app_feed_url)
        if (TextUtils.isEmpty(feedUrl)) {
            // An empty URL resource ends the subject with an error and no request is made.
            appFeedSubject.onError(Exception("feedUrl is empty"))
            return
        }

        FetchFeedRequest(feedUrl).addCallback(object : RequestCallback<String> {

            override fun onSuccess(result: String) {
                appFeedSubject.onNext(result)
            }

            override fun onError(e: Exception) {
                appFeedSubject.onError(e)
            }

        }).execute()
    }
}
