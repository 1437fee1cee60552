/*
 * Holds a target URL and an optional callback; subclasses call execute here first to build a GET
 * request, then send it and report results through the stored callback.
 */
package com.prinorel.core.network.requests

import okhttp3.Request

abstract class BaseRequest<T>(var url: String) {

    protected lateinit var request: Request

    private var callback: RequestCallback<T>? = null

    open fun execute() {
        request = Request.Builder()
            .url(url)
            .build()
    }

    fun addCallback(callback: RequestCallback<T>): BaseRequest<T> {
        this.callback = callback
        return this
    }

    protected fun getCallback() = callback

    protected fun setCallback(callback: RequestCallback<T>?) {
        this.callback = callback
    }

}
