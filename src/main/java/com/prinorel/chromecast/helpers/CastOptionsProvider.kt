package com.prinorel.chromecast.helpers

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/**
 * Named in the manifest: gives the Cast framework the receiver appId from the feed.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        return CastOptions.Builder()
                .setReceiverApplicationId(ChromeCastManager.receiverAppId ?: "")
                .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
