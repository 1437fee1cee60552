package com.prinorel.core.network.requests

/**
 * The result of a request: the parsed response, or the failure.
 */
interface RequestCallback<T> {
    fun onSuccess(result: T)

    fun onError(e: Exception)
}
