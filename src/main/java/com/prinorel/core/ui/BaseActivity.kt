package com.prinorel.core.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.prinorel.core.ui.fragments.VideoDialogFragment
import com.prinorel.core.utils.PreRollHelper
import io.reactivex.disposables.CompositeDisposable

/**
 * Class that adds basic abilities to the generic [AppCompatActivity]
 */
abstract class BaseActivity(): AppCompatActivity(), LifecycleObserver, VideoDialogFragment.OnPreRollEventListener {
    private var videoDialogFragment: VideoDialogFragment? = null

    /**Composite disposable class to store and clear all disposables when activity is destroyed*/
    protected var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering this activity as its own observer is what makes the @OnLifecycleEvent
        // methods below run.
        lifecycle.addObserver(this)
    }

    /**
     * Attempts to play a pre roll if [PreRollHelper] says so for the given trigger
     * @return `true` if pre roll is being displayed, `false` otherwise
     */
    open fun attemptPreRoll(trigger: PreRollHelper.PreRollTrigger): Boolean {
        return if (PreRollHelper.shouldLaunchPreRoll(trigger)) {
            // While a pre-roll dialog is already showing, report it as displayed and do not open a
            // second one. The reference is cleared only in preRollComplete.
            if(videoDialogFragment != null) return true
            // A finishing or destroyed activity cannot host the dialog, so nothing is shown and
            // the caller is told no pre-roll is playing.
            if(isFinishing || isDestroyed) return false
            VideoDialogFragment.newInstance().apply {
                show(supportFragmentManager, "VideoDialogFragment")
                videoDialogFragment = this
            }
            true
        } else {
            false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onActivityResumed() {

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onActivityPaused() {

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onActivityDestroyed() {
        // Once disposed, a CompositeDisposable immediately disposes anything added to it later.
        disposables.dispose()
    }

    override fun preRollComplete() {
        // Allowing state loss lets the dialog close even after the activity has saved its state.
        videoDialogFragment?.dismissAllowingStateLoss()
        videoDialogFragment = null
        PreRollHelper.preRollComplete()
    }
}
