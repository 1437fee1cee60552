/*
 * Shows the notices stored in the app's Room database as a live list and opens a dialog for a
 * tapped notice. The DAO's observable is subscribed on the IO scheduler, delivered on the main
 * thread, and kept in disposables. Each emitted list replaces the adapter and sets the list's
 * visibility. A tap reaches showNoticeDialog, which picks the message, adds an optional link
 * button and marks the notice seen.
 */
package com.prinorel.core.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.room.entities.Notice
import com.prinorel.core.ui.adapters.NoticesAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class NoticesFragment : BaseMenuFragment(), NoticesAdapter.NoticeClickedListener {

	companion object {
		fun newInstance(): NoticesFragment {
			return NoticesFragment()
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_notices, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<RecyclerView>(R.id.notices_rcview)
			.also { rcv ->

				rcv.setHasFixedSize(true)
				rcv.layoutManager = LinearLayoutManager(rcv.context)

				// When the database or its DAO is null there is no subscription, and the list
				// never gets an adapter.
				RadioServersSkinsApp.appDatabase?.noticesDao()?.all?.also { noticeListObservable ->
					disposables.add(
						noticeListObservable.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeWith(object : DisposableObserver<List<Notice>>() {

								// Each new list from the database rebuilds the adapter, so later
								// changes to stored notices show up without extra calls.
								override fun onNext(noticeList: List<Notice>) {
									rcv.adapter = NoticesAdapter(context, noticeList).apply {
										clickedListener = this@NoticesFragment
									}

									// Hide the list when there are no notices.
									rcv.visibility =
										if (noticeList.isEmpty()) View.INVISIBLE else View.VISIBLE
								}

								// After an error the stream ends, so the list stays hidden and
								// receives no further updates.
								override fun onError(e: Throwable) {
									rcv.visibility = View.INVISIBLE
									e.printStackTrace()
								}

								override fun onComplete() {}
							})
					)
				}
			}
	}

	override fun onClicked(notice: Notice?) {
		notice?.also(::showNoticeDialog)
	}

	private fun showNoticeDialog(notice: Notice) {
		// The message is extraMsg unless it is null or empty, e.g. extraMsg "" falls back to body.
		// The notice is marked seen right after the dialog is shown, not when it is dismissed.
		AlertDialog.Builder(ContextThemeWrapper(context, R.style.NoticeAlertDialogStyle))
			.setTitle(notice.title)
			.setMessage(if (notice.extraMsg.isNullOrEmpty()) notice.body else notice.extraMsg)
			.setNegativeButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
			.also { builder ->

				if (!notice.extraActionable.isNullOrEmpty())
					// The View button appears only when extraActionable is non-empty, and it opens
					// that string as a URI with ACTION_VIEW.
					builder.setPositiveButton(R.string.view) { _, _ ->
						startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(notice.extraActionable)))
					}
			}
			.create().show()

		// Mark the notice as seen.
		Notice.setAsSeen(notice)
	}
}
