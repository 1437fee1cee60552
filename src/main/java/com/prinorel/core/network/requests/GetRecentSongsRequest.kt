/*
 * Fetches a recent-songs XML document and picks its parser by the URL: TikXml reads it as
 * RSMediaRecentSongs or SNSRecentSongs, and either result reaches onSuccess as a
 * RecentSongsInterface. Network failures are logged and sent to onError.
 */
package com.prinorel.core.network.requests

import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.recent_songs.rsmedia.RSMediaRecentSongs
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface
import com.prinorel.core.network.responses.recent_songs.securenetsystems.SNSRecentSongs
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

class GetRecentSongsRequest(url: String) : BaseRequest<RecentSongsInterface>(url) {

    override fun execute() {
        super.execute()
        APIManager.okHttpClient.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                getCallback()?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.body?.let { body ->
                    val result = when {
                        // A plain substring test, so the text may appear anywhere in the url,
                        // including its query.
                        url.contains("rsmediaserver.com/") -> {
                            // RADIO SERVERS SUPPORT
                            APIManager.tikXml.read(body.source(), RSMediaRecentSongs::class.java)
                        }
                        else -> {
                            // Every other url, including an empty one, is read as SNSRecentSongs.
                            APIManager.tikXml.read(body.source(), SNSRecentSongs::class.java)
                        }
                    }
                    getCallback()?.onSuccess(result)
                }
            }
        })
    }
}
