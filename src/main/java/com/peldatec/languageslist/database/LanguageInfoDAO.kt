/*
 * Room access to the languageinfodb table: bulk insert, reading all rows, and fetching one row by
 * id.
 */
package com.peldatec.languageslist.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LanguageInfoDAO {
    @Insert
    fun insertAll(vararg languageInfoDB: LanguageInfoDB)

    @Query("select * from languageinfodb")
    fun getAll(): List<LanguageInfoDB>

    @Query("select * from languageinfodb where id=:id")
    fun getLanguageById(id: Int): LanguageInfoDB
}
