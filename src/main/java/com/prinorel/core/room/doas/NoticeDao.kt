package com.prinorel.core.room.doas

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prinorel.core.room.entities.Notice
import io.reactivex.Observable

/**
 * The stored push notices.
 */
@Dao
interface NoticeDao {

    /**
     * Every stored notice, newest first; emits again on each change of the table.
     */
    @get:Query("SELECT * FROM notice ORDER BY dateStamp DESC")
    val all: Observable<List<Notice>>

    /**
     * A notice that arrives again under the same id replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg notices: Notice)

    @Update
    fun update(notice: Notice)
}
