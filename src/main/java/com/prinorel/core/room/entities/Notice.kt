/*
 * Room entity for a stored notice message, keyed by id, with a creation timestamp and a seen flag
 * kept as an integer. The constructor stamps the current time and marks the notice seen when it
 * has no extra message. setAsSeen changes the flag in memory at once and then writes the row back
 * through the app database on an AsyncTask.
 */
package com.prinorel.core.room.entities

import android.os.AsyncTask
import android.text.TextUtils
import android.text.format.DateFormat

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.prinorel.core.RadioServersSkinsApp

/**
 * @param id message id
 * @param title message title
 * @param body notice message itself
 * @param extraMsg Optional extras information field
 * @param extraActionable Optional extras information action field
 */
@Entity(tableName = "notice")
class Notice(@field:PrimaryKey @field:NonNull
             val id: String,
             val title: String,
             val body: String,
             @field:ColumnInfo(name = "extra_msg")
             val extraMsg: String,
             @field:ColumnInfo(name = "extra_url")
             val extraActionable: String) {
    var dateStamp: Long = 0
    /**
     * Stored as 0 or 1 rather than a Boolean; isSeen treats only 1 as seen.
     */
    var hasUserSeen: Int = 0

    init {
        // Notices without an extra message count as seen right away
        hasUserSeen = if (TextUtils.isEmpty(extraMsg)) 1 else 0
        dateStamp = System.currentTimeMillis()
    }

    val formattedDateStamp: String
        get() {
            // Pattern puts hour and minute first, then month, day and year, with dots between the
            // date fields.
            return DateFormat.format(TIME_DATE_FORMAT, dateStamp).toString()
        }

    val isSeen: Boolean
        get() = hasUserSeen == 1

    fun setSeen() {
        hasUserSeen = 1
    }

    companion object {

        val TIME_DATE_FORMAT = "HH:mm - MM.dd.yyyy"

        val KEY_EXTRA_MSG = "extra_msg"
        val KEY_EXTRA_URL = "extra_url"

        fun setAsSeen(notice: Notice) {
            // Already seen: both the flag change and the database write are skipped.
            if (notice.isSeen) {
                return
            }
            notice.setSeen()

            // The flag is already set in memory, so isSeen is true immediately while the update
            // runs off the calling thread.
            object : AsyncTask<Notice, Void, Void>() {

                override fun doInBackground(vararg notices: Notice): Void? {
                    val db = RadioServersSkinsApp.appDatabase
                    // Updates the row matching the notice's primary key; the !! throws if the app
                    // database has not been created.
                    db!!.noticesDao().update(notices[0])
                    return null
                }
            }.execute(notice)
        }
    }
}
