package com.prinorel.core.network

import com.tickaroo.tikxml.TikXml
import okhttp3.OkHttpClient

/**
 * The one HTTP client and XML reader that every request uses.
 */
object APIManager {
    val okHttpClient: OkHttpClient = OkHttpClient()

    val tikXml: TikXml = TikXml.Builder().exceptionOnUnreadXml(false).build()
}
