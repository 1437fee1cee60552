/*
 * Fetches a URL with a GET and passes the raw response body text to the callback as a String,
 * while network failures are logged and sent to onError.
 */
package com.prinorel.core.network.requests

import com.prinorel.core.network.APIManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

class FetchFeedRequest(url: String) : BaseRequest<String>(url) {

    override fun execute() {
        super.execute()
        APIManager.okHttpClient.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                getCallback()?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // string() reads the whole body into memory, on OkHttp's background thread rather
                // than the caller's.
                response.body?.run {
                    getCallback()?.onSuccess(string())
                }
            }
        })
    }
}
