/*
 * Room database, schema version 2, over the LanguageInfoDB table, exposing its DAO.
 */
package com.peldatec.languageslist.database

import androidx.room.RoomDatabase

@androidx.room.Database(entities = [LanguageInfoDB::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun languageInfoDao(): LanguageInfoDAO
}
