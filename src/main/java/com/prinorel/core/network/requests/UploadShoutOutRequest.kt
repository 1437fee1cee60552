/*
 * Uploads an audio file as a multipart/form-data POST with a "file" part and an optional "name"
 * part, then tells the callback whether the server answered with a success status. Unlike the
 * other requests, execute skips super.execute and builds its own POST request.
 */
package com.prinorel.core.network.requests

import com.prinorel.core.network.APIManager
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import timber.log.Timber

class UploadShoutOutRequest(url: String, val name: String?, private val audioFile: File) : BaseRequest<Boolean>(url) {

    override fun execute() {

        // The file is read from disk only when OkHttp writes the body, so it must still exist when
        // the queued call runs.
        val fileBody = audioFile.asRequestBody("audio/m4a".toMediaTypeOrNull())
        val filePart = MultipartBody.Part.createFormData(
            "file",
            audioFile.name,
            fileBody
        )

        with(
            MultipartBody.Builder()
                .setType("multipart/form-data".toMediaTypeOrNull()!!)
                .addPart(filePart)
        ) {
            // The name part is added only when name is non-null; an empty string still produces a
            // part.
            name?.let {
                addPart(MultipartBody.Part.createFormData("name", it))
            }


            request = Request.Builder()
                .url(url)
                .post(build())
                .build()
        }

        APIManager.okHttpClient.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.e(e)
                getCallback()?.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Reports true only for a 2xx status and false for any other; network failures go
                // to onError. The response is closed once read.
                response.use { getCallback()?.onSuccess(it.isSuccessful) }
            }
        })
    }
}
