/*
 * Keeps the latest PlayerState in a BehaviorSubject, so each new observer first gets the current
 * value and then every later update.
 */
package com.prinorel.core.services

import com.prinorel.core.models.view_models.PlayerState

import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.BehaviorSubject

object PlayerStateService {

    private var playerStateSubject: BehaviorSubject<PlayerState> = BehaviorSubject.create()

    fun observerState(observer: DisposableObserver<PlayerState>): DisposableObserver<PlayerState> {
        return playerStateSubject.subscribeWith(observer)
    }

    fun getValue(): PlayerState? {
        return playerStateSubject.value
    }

    /**
     * Serializes onNext calls that come from different threads, as subjects require.
     */
    @Synchronized
    fun updateState(update: PlayerState) {
        playerStateSubject.onNext(update)
    }
}
