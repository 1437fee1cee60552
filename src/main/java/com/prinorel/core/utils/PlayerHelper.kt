/*
 * Routes playback commands from the UI either to the Cast player or to the local PlayerService,
 * and answers questions about the current playback state. Each state query reads the latest
 * PlayerState snapshot from PlayerStateService. The radio, podcast and content-agnostic fire
 * functions hand the action to ChromeCastPlayerService when the state says Cast is in use, while
 * progress toggles and seeks are dropped in that case. Otherwise a function packs the action and
 * its data as extras into an explicit PlayerService intent and passes it to fireAction.
 */
package com.prinorel.core.utils

import android.content.Intent
import android.os.Build

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.services.ChromeCastPlayerService
import com.prinorel.core.services.PlayerService
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.services.StationManager

import timber.log.Timber

/* CURRENT STATE HELPERS */
fun isRadioPlaying(currentState: PlayerState?): Boolean {
    // A null state makes the first comparison false, and && then skips the second, so null gives
    // false.
    return currentState?.contentType == ContentType.Radio &&
            currentState.state == PlayerState.State.Playing
}

fun isPodCastPlaying(currentState: PlayerState?): Boolean {
    return currentState?.contentType == ContentType.PodCast &&
            currentState.state == PlayerState.State.Playing
}

/**
 * Gives false while no state has been reported yet.
 */
val isChromeCastActive: Boolean
    get() {
        val playerState = PlayerStateService.getValue()
        return playerState?.viaChromeCast ?: false
    }

/**
 * True only for Radio or PodCast content in the Playing state; any other state or content type
 * gives false.
 */
val isAnythingPlaying: Boolean
    get() {
        val playerState = PlayerStateService.getValue()
        return playerState != null &&
                (isRadioPlaying(playerState) || isPodCastPlaying(playerState))
    }

/**
 * A missing state counts as idle, so the commands that check this do nothing until the player has
 * reported a state.
 */
private val isPlayerIdle: Boolean
    get() {
        val playerState = PlayerStateService.getValue()
        return playerState == null ||
                playerState.state == PlayerState.State.Idle
    }

private fun actionMatchesCurrentState(action: PlayerAction?): Boolean {
    val playerState = PlayerStateService.getValue()
    if (playerState != null && playerState.state === PlayerState.State.Playing &&
            action == PlayerAction.Play) {
    }
    return true
}

/**
 * Passes null to ChromeCastPlayerService.setPodCastToCast before routing, so this happens on both
 * the Cast path and the local path.
 */
fun fireRadioAction(action: PlayerAction) {
    ChromeCastPlayerService.setPodCastToCast(null)

    if (isChromeCastActive) {
        Timber.d("fireRadioAction, isChromeCastActive()")
        ChromeCastPlayerService.handleLocalAction(action)
        return
    }

    // With no station chosen there is no stream URL to look up, so the local action is dropped.
    if (StationManager.stationNotChosen) {
        return
    }

    val intent =
        Intent(RadioServersSkinsApp.applicationContext(), PlayerService::class.java)

    intent.putExtra(PlayerService.EXTRA_CONTENT_TYPE, ContentType.Radio)
    intent.putExtra(PlayerService.EXTRA_ACTION, action)
    // The stream URL is looked up by the current station's index at the moment of firing.
    val streamUrl = AppModelHelper.getRadioStreamUrl(StationManager.getCurrentStation().stationInd)
    intent.putExtra(PlayerService.EXTRA_SOURCE_URL, streamUrl)

    fireAction(intent)
}


/**
 * Needs no chosen station and sends the podcast's URL, title, description and thumbnail URL as
 * extras; on the Cast path the podcast is not passed on, and only the action goes to
 * ChromeCastPlayerService.
 */
fun firePodCastAction(action: PlayerAction, podCast: Podcast) {
    if (isChromeCastActive) {
        Timber.d("firePodCastAction, isChromeCastActive()")
        ChromeCastPlayerService.handleLocalAction(action)
        return
    }

    val intent =
        Intent(RadioServersSkinsApp.applicationContext(), PlayerService::class.java)

    intent.putExtra(PlayerService.EXTRA_CONTENT_TYPE, ContentType.PodCast)
    intent.putExtra(PlayerService.EXTRA_ACTION, action)
    intent.putExtra(PlayerService.EXTRA_SOURCE_URL, podCast.streamUrl)
    intent.putExtra(PlayerService.EXTRA_PODCAST_TITLE, podCast.title)
    intent.putExtra(PlayerService.EXTRA_PODCAST_DESC, podCast.desc)
    intent.putExtra(PlayerService.EXTRA_PODCAST_THUMB_URL, podCast.thumbnailUrl)
    fireAction(intent)
}

/**
 * Sends an action with no content type or source URL, for commands that act on whatever is loaded;
 * the idle check runs before the Cast check, so an idle player sends nothing to Cast either.
 */
fun fireContentAgnosticAction(action: PlayerAction) {
    if (isPlayerIdle) {
        Timber.d("fireContentAgnosticAction, isPlayerIdle()")
        return
    }

    Timber.d(
        "fireContentAgnosticAction(source:%s), current PlayerState is: %s",
        action.toString(),
        PlayerStateService.getValue()?.toString()
    )

    if (isChromeCastActive) {
        Timber.d("fireContentAgnosticAction, isChromeCastActive()")
        ChromeCastPlayerService.handleLocalAction(action)
        return
    }

    val intent = Intent(RadioServersSkinsApp.applicationContext(), PlayerService::class.java)

    intent.putExtra(PlayerService.EXTRA_ACTION, action)
    fireAction(intent)
}

/**
 * Turns the service's podcast progress updates on or off; it sets only the toggle flag and no
 * action extra.
 */
fun firePodProgressToggleAction(progressUpdatesOn: Boolean) {
    if (isPlayerIdle || isChromeCastActive) {
        return
    }


    val applicationContext = RadioServersSkinsApp.applicationContext()
    val intent =
        Intent(applicationContext, PlayerService::class.java)

    intent.putExtra(
        PlayerService.EXTRA_TOGGLE_PODCAST_PROGRESS_UPDATES,
        progressUpdatesOn
    )
    fireAction(intent)
}

/**
 * Seeks only the local player; while the player is idle or casting, the seek is dropped.
 */
fun fireSeekToAction(seekToPos: Long) {
    if (isPlayerIdle || isChromeCastActive) {
        return
    }

    val applicationContext = RadioServersSkinsApp.applicationContext()
    val intent =
        Intent(applicationContext, PlayerService::class.java)

    intent.putExtra(PlayerService.EXTRA_ACTION, PlayerAction.SeekTo)
    intent.putExtra(PlayerService.EXTRA_SEEK_TO_POSITION, seekToPos)

    fireAction(intent)
}

/**
 * From Android O on, a service started from the background must be started with
 * startForegroundService, and the service must then call startForeground promptly or the system
 * stops it; older versions use plain startService.
 */
private fun fireAction(intent: Intent) {
    val applicationContext = RadioServersSkinsApp.applicationContext()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        applicationContext.startForegroundService(intent)
    } else {
        applicationContext.startService(intent)
    }
}
