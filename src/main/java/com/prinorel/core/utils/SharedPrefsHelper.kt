/*
 * Wraps one private SharedPreferences file for typed string, int and boolean values, opened once
 * when the object is first used. Writes go through apply, so they update memory at once and reach
 * disk asynchronously with no error reported.
 */
package com.prinorel.core.utils

import android.content.Context
import android.content.SharedPreferences

import com.prinorel.core.RadioServersSkinsApp

object SharedPrefsHelper {
    /**
     * Read only while sharedPreferences initialises on first access, so assigning it later does
     * not switch files.
     */
    var PREFERENCES = "SharedPrefsHelper_wemi"


    /**
     * The application context must be available before SharedPrefsHelper is first used.
     */
    private val sharedPreferences: SharedPreferences =
        RadioServersSkinsApp.applicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun setString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    /**
     * Returns null for a missing key.
     */
    fun getString(key: String): String? {
        return sharedPreferences.getString(key, null)

    }

    fun setInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defaultInt: Int): Int {
        return sharedPreferences.getInt(key, defaultInt)

    }

    fun setBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    /**
     * A missing key reads as false, so an unset flag and a stored false look the same.
     */
    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)


    }


    /**
     * Holds the key strings that callers pass to the getters and setters, so reads and writes use
     * the same names.
     */
    interface PREF_KEYS {
        companion object {

            val STATION_SELECTION = "STATION_SELECTION"

            val HOUR = "HOUR"
            val MIN = "MIN"
            val ALARM_SET = "ALARM_SET"
        }
    }

}
