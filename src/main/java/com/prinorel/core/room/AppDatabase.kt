/*
 * Room database with the notice table at schema version 1, reached through its notice DAO; no
 * schema is exported.
 */
package com.prinorel.core.room

import androidx.room.RoomDatabase

import com.prinorel.core.room.doas.NoticeDao
import com.prinorel.core.room.entities.Notice

@androidx.room.Database(entities = [Notice::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noticesDao(): NoticeDao

    companion object {
        val DB_NAME = "wemi_db"
    }
}
