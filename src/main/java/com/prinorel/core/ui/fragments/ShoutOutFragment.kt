/*
 * Lets the user hear a station's sample shout-out, record their own voice into a fixed file in
 * external storage, play that file back and upload it to the station, optionally with a name typed
 * into a bottom sheet. onCreate finds the file path and the station's shout-out menu model, and
 * onViewCreated wires four buttons to the action methods. Recording toggles on the audioFile and
 * audioRecorder fields, and upload and playback refuse to run while audioFile is null. Anything
 * playing when the page resumes is paused, then resumed when the page pauses. Upload callbacks are
 * posted back to the view before uploadComplete changes it.
 */
package com.prinorel.core.ui.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.github.piasy.rxandroidaudio.AudioRecorder
import com.github.piasy.rxandroidaudio.PlayConfig
import com.github.piasy.rxandroidaudio.RxAudioPlayer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norlazo.models.menuItems.PageType
import com.norlazo.models.menuItems.ShoutOutMenuItemModel
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.requests.UploadShoutOutRequest
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.FileUtils
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.arePermissionsGranted
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.isAnythingPlaying
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_shoutout.view.*
import kotlinx.android.synthetic.main.shoutout_name_btm_sheet.view.*

import timber.log.Timber

class ShoutOutFragment: BaseMenuFragment() {

    companion object {
        /**
         * Joined onto the external storage folder in onCreate; the same name is used on every
         * visit, so a new recording overwrites the last one.
         */
        val SHOUT_OUT_FILENAME = "shout-out.m4a"
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        val RECORD_VOICE = 100

        fun newInstance() = ShoutOutFragment()
    }

    private var rxAudioPlayer: RxAudioPlayer? = null
    private var audioRecorder: AudioRecorder? = null
    private lateinit var shoutOutFilePath: String
    /**
     * Non-null once a recording exists or is under way at shoutOutFilePath; recordShoutOut,
     * playbackShoutout and uploadShoutout all branch on it.
     */
    private var audioFile: File? = null
    private var shoutOutMenuItemModel: ShoutOutMenuItemModel? = null
    /**
     * True only while this fragment is the one that paused playback, so onFragmentPaused resumes
     * nothing it did not pause.
     */
    private var booleanWasSomethingPlaying = false
    /**
     * Built on the first upload that needs a name, then reused so its listener is attached once.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When getExternalFolderForStorage returns null, the template writes the text null in its
        // place.
        shoutOutFilePath = "${FileUtils.getExternalFolderForStorage()?.path}${File.separator}$SHOUT_OUT_FILENAME"

        // A file left from an earlier visit counts as a recording, so playback and upload work at
        // once, and the next record tap resets it and records afresh.
        if(File(shoutOutFilePath).exists()) {
            audioFile = File(shoutOutFilePath)
        }
        lifecycle.addObserver(this)

        // The as cast throws if the helper returns null or a model of another type.
        shoutOutMenuItemModel = AppModelHelper.getMenuItemModelByType(
            StationManager.getCurrentStation().stationInd,
            PageType.SHOUTOUT) as ShoutOutMenuItemModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_shoutout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One player instance serves both the station sample and the user's own recording.
        rxAudioPlayer = RxAudioPlayer.getInstance()

        //ui setup
        shoutOutMenuItemModel?.moreInfo?.imageURL?.let {
            // The bundled header drawable shows while loading and on failure; with no image URL
            // nothing is loaded.
            Picasso.with(context)
                .load(it)
                .placeholder(R.drawable.shoutout_header)
                .error(R.drawable.shoutout_header)
                .into(requireView().shoutout_header_imv)
        }


        requireView().listen_to_sample_btn.setOnClickListener{
            listenToSample()
        }

        requireView().record_btn.setOnClickListener{
            recordShoutOut()
        }

        requireView().playback_btn.setOnClickListener{
            playbackShoutout()
        }

        requireView().send_in_btn.setOnClickListener{
            uploadShoutout()
        }
    }

    override fun onFragmentResumed() {
        super.onFragmentResumed()
        // Snapshot taken before pausing, since afterwards nothing would be playing.
        booleanWasSomethingPlaying = isAnythingPlaying
        if(booleanWasSomethingPlaying) {
            // The tag is set on the shared Pause action object before it is fired.
            PlayerAction.Pause.tag = "ShoutOutFragment"
            fireContentAgnosticAction(PlayerAction.Pause)
        }
    }

    override fun onFragmentPaused() {

        super.onFragmentPaused()
        if(booleanWasSomethingPlaying) {
            PlayerAction.Resume.tag = "ShoutOutFragment"
            fireContentAgnosticAction(PlayerAction.Resume)
            // Cleared so a second pause without a new resume fires no extra Resume.
            booleanWasSomethingPlaying = false
        }
    }


    override fun onFragmentDestroyed() {
        super.onFragmentDestroyed()
        // A recording still running when the page goes is stopped, which frees the microphone.
        audioRecorder?.stopRecord()
    }

    //region actions

    private fun listenToSample() {
        // A tap while the sample plays stops it and disables the button instead of starting
        // another play.
        if(rxAudioPlayer?.mediaPlayer?.isPlaying == true) {
            rxAudioPlayer?.mediaPlayer?.stop()
            requireView().listen_to_sample_btn.isEnabled = false
            return
        }

        // The subscription is held in disposables; onNext enables the button so a second tap can
        // stop playback, while completion and errors disable it.
        disposables.add(rxAudioPlayer
            ?.play(PlayConfig.url(shoutOutMenuItemModel?.moreInfo?.shoutOutAudioURL)
                .looping(false)
                .build())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object: DisposableObserver<Boolean>() {
                override fun onNext(b: Boolean) {
                    requireView().listen_to_sample_btn.isEnabled = true
                }

                override fun onComplete() {
                    requireView().listen_to_sample_btn.isEnabled = false
                }

                override fun onError(e: Throwable) {
                    requireView().listen_to_sample_btn.isEnabled = false
                }
            })!!)

    }


    /**
     * Three cases in order: no audioFile starts a recording, a recorder with non-zero progress()
     * is stopped, and anything else, such as a file found in onCreate, clears audioFile and starts
     * over.
     */
    private fun recordShoutOut() {
        if(!checkIfRecordPermissionGranted()) {
            Timber.v("recordShoutOut, !checkIfRecordPermissionGranted")
            return
        }

        Timber.v("recordShoutOut, checkIfRecordPermissionGranted, null == audioFile ?? ${audioFile == null}")

        //start recording?
        if(null == audioFile) {
            audioFile = File(shoutOutFilePath)

            audioRecorder = AudioRecorder.getInstance()
            // On a failed prepare audioFile is reset, so the next tap goes down the start branch
            // again.
            if (audioRecorder?.prepareRecord(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC, audioFile) == false) {
                Toast.makeText(context, "Recording error", Toast.LENGTH_SHORT).show()
                audioFile = null
                return
            }

            audioRecorder?.startRecord()
            requireView().record_btn.setText(R.string.Stop_Recording)
            requireView().record_btn.isEnabled = true
            return
        }

        //stop recording?
        if(null != audioRecorder && 0 != audioRecorder?.progress()) {
            val lengthOfAudio = audioRecorder?.stopRecord()
            Timber.v("recordShoutOut, audioRecorder.stopRecord, lengthOfAudio: $lengthOfAudio")

            requireView().record_btn.setText(R.string.Record_Your_Voice)
            requireView().record_btn.isEnabled = false

            return
        }

        //no recording in progress, reset and start a new one
        audioFile = null
        // With audioFile now null, this call re-checks permissions and takes the start branch, so
        // it recurses once.
        recordShoutOut()
    }



    /**
     * Plays whatever file audioFile points at, including one found in onCreate; button state
     * follows the same onNext and completion pattern as the sample.
     */
    fun playbackShoutout() {
        if(null == audioFile) {
            Timber.e("playbackShoutout failed, null == audioFile")
            return
        }

        disposables.add(rxAudioPlayer
            ?.play(PlayConfig.file(audioFile)
                .looping(false)
                .build())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object: DisposableObserver<Boolean>() {
                override fun onNext(b: Boolean) {
                    requireView().playback_btn.isEnabled = true
                }

                override fun onComplete() {
                    requireView().playback_btn.isEnabled = false
                }

                override fun onError(e: Throwable) {
                    Toast.makeText(context, "playbackShoutout, onError", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                    requireView().playback_btn.isEnabled = false
                }
            })!!)
    }





    /**
     * uploads to station
     */
    private fun uploadShoutout() {

        if(null == audioFile) {
            Toast.makeText(context, "No shout out found to send in.", Toast.LENGTH_SHORT).show()
            return
        }


        // Any value but an explicit false, including a missing model or flag, asks for a name
        // first.
        if(false != shoutOutMenuItemModel?.moreInfo?.requestUserName) {
            if (null == bottomSheetDialog) {
                // The double-bang throws if the fragment has no context.
                bottomSheetDialog = BottomSheetDialog(context!!)

                val contentView = bottomSheetDialog!!.layoutInflater
                    .inflate(R.layout.shoutout_name_btm_sheet, null)
                val shoutoutNameEdt = contentView.findViewById<EditText>(R.id.shoutout_name_edt)

                contentView.shoutout_name_btn.setOnClickListener {
                    // The name is sent exactly as typed, which may be empty.
                    upload(shoutoutNameEdt.text.toString())
                }
                bottomSheetDialog!!.setContentView(contentView)
            }

            bottomSheetDialog?.show()
            return
        }
        upload()
    }


    @SuppressLint("CheckResult")
    fun upload(name:String? = null) {
        bottomSheetDialog?.dismiss()

        requireView().uploading_overlay.visibility = View.VISIBLE
        requireView().send_in_btn.isEnabled = true

        val uploadURL =  shoutOutMenuItemModel?.moreInfo?.uploadURL
        if(null == uploadURL) {
            Timber.e("shoutOutMenuItemModel?.moreInfo?.uploadURL EMPTY")
            uploadComplete(false)
            return
        }

        // audioFile is checked only in uploadShoutout, so a direct call with no recording throws
        // here.
        UploadShoutOutRequest(uploadURL, name, audioFile!!)
            .addCallback(object : RequestCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    // The result is posted to the view before uploadComplete changes widgets; when
                    // the view is gone, nothing is posted and no toast appears.
                    view?.post { uploadComplete(result) }
                }

                override fun onError(exception: Exception) {
                    Timber.e(exception)
                    view?.post { uploadComplete(false) }
                }
            })
            .execute()
    }


    /**
     * Runs for both outcomes: hides the overlay and picks the thanks or error toast from success.
     */
    fun uploadComplete(success: Boolean) {
        requireView().uploading_overlay.visibility = View.GONE
        requireView().send_in_btn.isEnabled = false

        val message = if(success) R.string.thanks_for_sharing else R.string.shout_out_upload_error
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
    //endregion actions


    //region permissions

    private fun checkIfRecordPermissionGranted(): Boolean {

        activity?.let {
            val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // Both permissions must already be held; holding only one leads to a new request for
            // both.
            if(arePermissionsGranted(it, permissions.asList())) {
                return true
            }
            // The request is asynchronous, so this returns false now. Asked through the fragment, the
            // answer arrives in its onRequestPermissionsResult under RECORD_VOICE. With no activity
            // attached, nothing is requested.
            requestPermissions(permissions, RECORD_VOICE)
        }
        return false
    }

    /**
     * The granted results follow the array order in checkIfRecordPermissionGranted, index 0 for
     * RECORD_AUDIO and 1 for WRITE_EXTERNAL_STORAGE, and both must be granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            RECORD_VOICE -> {

                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty()
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Retrying goes through the permission check again, which now passes and
                    // starts or toggles the recording.
                    recordShoutOut()

                } else {
                    Toast.makeText(activity, "You need to allow permissions to record your voice.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    //endregion permissions

}
