/*
 * Fetches an XML podcast feed, parses it with the shared TikXml instance into a
 * SoundCloudPodcastList, and hands it to onSuccess as a PodcastListInterface; network failures are
 * logged and sent to onError.
 */
package com.prinorel.core.network.requests

import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.podcasts.PodcastListInterface
import com.prinorel.core.network.responses.podcasts.soundcloud.SoundCloudPodcastList
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

class GetPodcastsRequest(url: String) : BaseRequest<PodcastListInterface>(url) {

    override fun execute() {
        super.execute()
        APIManager.okHttpClient.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                getCallback()?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.body?.let { body ->
                    val resp = APIManager.tikXml.read(body.source(), SoundCloudPodcastList::class.java)
                    // Stores this request's url on the parsed list before the list reaches the
                    // callback.
                    resp.setThisFeedUrl(url)
                    getCallback()?.onSuccess(resp)
                }
            }
        })
    }
}
