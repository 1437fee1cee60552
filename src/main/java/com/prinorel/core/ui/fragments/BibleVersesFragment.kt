/*
 * Lists verses from a view model in a RecyclerView and, when one is tapped, shares its image along
 * with its content and title with HTML stripped, once write-external-storage permission is held.
 * onViewCreated installs an empty adapter, then observes the view model and swaps in a new adapter
 * on each emission, with this fragment as click listener. A tap goes to shareVerse. If the
 * permission is missing, the verse is parked in verseToShare while a request is issued, and
 * onRequestPermissionsResult retries the share on grant or shows a toast on denial.
 */
package com.prinorel.core.ui.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prinorel.core.R
import com.prinorel.core.models.view_models.BibleVersesViewModel
import com.prinorel.core.network.responses.bible_verse.BibleVerseListContent
import com.prinorel.core.network.responses.bible_verse.Verse
import com.prinorel.core.ui.adapters.BibleVerseAdapter
import com.prinorel.core.utils.isPermissionGranted
import com.prinorel.core.utils.shareImage
import com.prinorel.core.utils.stripHtml

import java.lang.ref.WeakReference

class BibleVersesFragment : BaseMenuFragment(), BibleVerseAdapter.VerseClickedListener {

	companion object {
		// Permission request code.
		const val WRITE_EXTERNAL = 100

		fun newInstance(): BibleVersesFragment {
			return BibleVersesFragment()
		}
	}

	private lateinit var versesViewModel: BibleVersesViewModel

	/**
	 * Holds the last verse tapped while the permission was missing, so the permission callback can
	 * retry sharing it; nothing resets it afterwards.
	 */
	private var verseToShare: Verse? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_bible_verses, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val rcv = requireView().findViewById<RecyclerView>(R.id.bible_verses_list_rcv)

		rcv.setHasFixedSize(true)
		rcv.layoutManager = LinearLayoutManager(rcv.context)

		// An empty adapter is set at once so the list has one before the first emission arrives.
		requireView().findViewById<RecyclerView>(R.id.bible_verses_list_rcv).adapter =
			BibleVerseAdapter(context, emptyList())

		versesViewModel = ViewModelProvider(this).get(BibleVersesViewModel::class.java)

		// Every emission builds a fresh adapter instead of updating the old one; the extra
		// argument is two thirds of the list's measured height, e.g. 900 px gives (900 *
		// 0.66).toInt() = 594.
		versesViewModel.getBibleVerses().observe(viewLifecycleOwner, Observer<BibleVerseListContent> { bibleVerseListWrapper ->
			requireView().findViewById<RecyclerView>(R.id.bible_verses_list_rcv).apply {
				adapter =
					BibleVerseAdapter(
						this@BibleVersesFragment.context, bibleVerseListWrapper.verses,
						(requireView().findViewById<RecyclerView>(R.id.bible_verses_list_rcv)
							.measuredHeight * 0.66).toInt()
					).apply {
						clickedListener = this@BibleVersesFragment
					}

				visibility = View.VISIBLE
			}
		})
	}

	// Auxiliary methods

	override fun onClicked(verse: Verse?) {
		shareVerse(verse)
	}

	private fun shareVerse(verse: Verse?) {
		if (checkIfPermissionGranted()) {
			// A null verse or a verse without an image is silently skipped.
			verse?.image?.also { image ->
				shareImage(
					WeakReference(context), image.src,
					verse.content.stripHtml(), verse.title.stripHtml()
				)
			}
		} else {
			// The permission request has already been started by checkIfPermissionGranted, so only
			// the verse is remembered here.
			verseToShare = verse
		}
	}

	// Permissions

	private fun checkIfPermissionGranted(): Boolean {
		// Yields false without requesting anything when the fragment has no activity; otherwise
		// false means a request was just launched.
		return activity?.let {
			if (isPermissionGranted(it, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				true
			else {
				requestPermissions(
					arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
					WRITE_EXTERNAL
				)
				false
			}
		} ?: false
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		when (requestCode) {
			WRITE_EXTERNAL -> {
				// An empty result array, as when the request is interrupted, counts as a denial.
				if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED))
					// shareVerse checks the permission again, which now passes, so the parked
					// verse is shared.
					shareVerse(verseToShare)
				else
					Toast.makeText(
						activity, "You need to grant permissions to share verses.",
						Toast.LENGTH_SHORT
					).show()
			}
		}
	}
}
