/*
 * Base dialog fragment that observes its own lifecycle, giving subclasses an overridable start
 * hook and clearing mDisposables when the fragment is destroyed.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable

open class BaseDialogFragment : DialogFragment(), LifecycleObserver {

    protected var mDisposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering in onCreate lets the annotated methods receive ON_START and every later
        // event from this lifecycle.
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected open fun onFragmentStarted() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected open fun onFragmentDestroyed() {
        // clear() rather than dispose() disposes the current subscriptions but leaves the
        // container able to accept new ones.
        if (mDisposables.size() > 0 && !mDisposables.isDisposed) {
            mDisposables.clear()
        }
    }

}
