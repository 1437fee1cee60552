/*
 * Mirrors the player state stream from PlayerStateService into LiveData for the UI. It starts with
 * a default PlayerState and subscribes in init. Each update is posted, and the subscription is
 * disposed when the view model is cleared.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prinorel.core.services.PlayerStateService
import io.reactivex.observers.DisposableObserver

class PlayerStateViewModel : ViewModel() {

    private val playerState: MutableLiveData<PlayerState> = MutableLiveData(PlayerState())

    val state: LiveData<PlayerState>
        get() = playerState

    private val observer: DisposableObserver<PlayerState>

    init {
        val o = object : DisposableObserver<PlayerState>() {
            override fun onNext(update: PlayerState) {
                playerState.postValue(update)
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        }
        // The returned disposable is kept so that onCleared can stop updates once this view model
        // is gone.
        observer = PlayerStateService.observerState(o)
    }

    override fun onCleared() {
        observer.dispose()
    }

}
