package com.prinorel.core.utils

import com.prinorel.core.RadioServersSkinsApp
import java.io.File

object FileUtils {
    /**
     * The app's own external files folder, where the shout-out recording is kept; null when no
     * external storage is available.
     */
    fun getExternalFolderForStorage(): File? {
        return RadioServersSkinsApp.applicationContext().getExternalFilesDir(null)
    }
}
