/*
 * Loads the Bible verses list for the current station and exposes it as LiveData. The fetch starts
 * lazily on the first getBibleVerses() call. The result arrives later through the request
 * callback.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.network.requests.GetBibleVersesRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.bible_verse.BibleVerseListContent
import com.prinorel.core.services.StationManager
import timber.log.Timber

class BibleVersesViewModel : ViewModel() {

    /**
     * The lazy block runs once per view model, so later calls return the same LiveData and do not
     * fetch again.
     */
    private val bibleVersesData: MutableLiveData<BibleVerseListContent> by lazy {
        MutableLiveData<BibleVerseListContent>().also {
            fetchBibleVerses()
        }
    }

    fun getBibleVerses(): LiveData<BibleVerseListContent> {
        return bibleVersesData
    }

    private fun fetchBibleVerses() {
        // When the station has no URL, no request is made and the LiveData never receives a value.
        AppModelHelper.getBibleVersesUrl(StationManager.getCurrentStation().stationInd)?.let {
            GetBibleVersesRequest(it).addCallback(object : RequestCallback<BibleVerseListContent> {
                override fun onSuccess(result: BibleVerseListContent) {
                    // postValue accepts updates from any thread.
                    bibleVersesData.postValue(result)
                }

                // Failures are only logged, and observers keep whatever value they already had.
                override fun onError(e: Exception) {
                    Timber.e(e)
                }
            }).execute()
        }
    }

}
