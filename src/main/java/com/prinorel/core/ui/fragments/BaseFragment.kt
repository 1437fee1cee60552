/*
 * Abstract base fragment that observes its own lifecycle and forwards start, resume, pause, stop
 * and destroy to overridable empty hooks. On destroy it clears the shared disposables container
 * that subclasses add their subscriptions to.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment : Fragment(), LifecycleObserver {

    protected var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is added in onCreate so that every annotated hook below, from ON_START
        // onward, is called.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected open fun onFragmentStarted() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected open fun onFragmentStopped() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected open fun onFragmentDestroyed() {
        // Using clear() instead of dispose() keeps the container usable, whereas a disposed
        // container would immediately dispose anything added to it later.
        if (disposables.size() > 0 && !disposables.isDisposed)
            disposables.clear()

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected open fun onFragmentResumed() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected open fun onFragmentPaused() {

    }

}
