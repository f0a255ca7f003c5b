/*
 * Empties the named tables in one transaction, then reclaims their space as Room's own table
 * clearing does.
 */
package com.albelia.app.data.local

import androidx.room.RoomDatabase

/** The body Room generates for `clearAllTables`, shared by the hand-written `_Impl` databases. */
fun RoomDatabase.clearTables(vararg tables: String) {
    assertNotMainThread()
    val db = openHelper.writableDatabase
    try {
        beginTransaction()
        tables.forEach { db.execSQL("DELETE FROM `$it`") }
        setTransactionSuccessful()
    } finally {
        endTransaction()
        db.query("PRAGMA wal_checkpoint(FULL)").close()
        // SQLite refuses VACUUM inside a transaction, hence the check.
        if (!db.inTransaction()) db.execSQL("VACUUM")
    }
}
