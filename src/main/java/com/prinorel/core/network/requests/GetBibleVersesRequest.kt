/*
 * Downloads a JSON document with a GET, parses it with Gson into a BibleVerseListContent and
 * delivers it to onSuccess; both transport failures and JSON parse errors reach onError.
 */
package com.prinorel.core.network.requests

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.prinorel.core.network.APIManager
import com.prinorel.core.network.responses.bible_verse.BibleVerseListContent
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import timber.log.Timber

class GetBibleVersesRequest(url: String) : BaseRequest<BibleVerseListContent>(url) {

    override fun execute() {
        super.execute()
        APIManager.okHttpClient.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                getCallback()?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.body?.let { body ->
                    val bibleVerses = try {
                        // A new Gson instance is made for each response, and only
                        // JsonParseException and its subclasses are caught around the parse.
                        Gson().fromJson(body.string(), BibleVerseListContent::class.java)
                    } catch (e: JsonParseException) {
                        getCallback()?.onError(e)
                        // Leaves onResponse so that onSuccess is not also called after an error
                        // has been reported.
                        return
                    }
                    // Parse errors go to onError; Gson can leave Kotlin non-null fields null.
                    getCallback()?.onSuccess(bibleVerses)
                }
            }
        })
    }
}
