package com.albelia.app.data.download

import androidx.room.RoomDatabase
import app.download.DownloadTaskDao

/** The downloads database (one table, `downloads`); Room builds [DownloadDatabase_Impl]. */
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadTaskDao(): DownloadTaskDao
}
