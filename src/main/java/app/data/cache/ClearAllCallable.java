/*
 * Runs the DAO's shared clear-all statement as a single database transaction and returns
 * Unit.INSTANCE, so the work can be passed around as a plain Callable.
 */
package app.data.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

public final class ClearAllCallable implements Callable {
    public final ContinueWatchingDaoImpl this$0;

    public ClearAllCallable(ContinueWatchingDaoImpl continueWatchingDaoImpl) {
        this.this$0 = continueWatchingDaoImpl;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        SharedSQLiteStatement sharedSQLiteStatement = this.this$0.__preparedStmtOfClearAll;
        RoomDatabase roomDatabase = this.this$0.database;
        SupportSQLiteStatement supportSQLiteStatement = sharedSQLiteStatement.acquire();
        Unit unit;
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back. The outer finally still returns the statement to its
        // SharedSQLiteStatement so later calls can reuse it.
        try {
            roomDatabase.beginTransaction();
            try {
                supportSQLiteStatement.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
                unit = Unit.INSTANCE;
            } finally {
                roomDatabase.endTransaction();
            }
        } finally {
            sharedSQLiteStatement.release(supportSQLiteStatement);
        }
        return unit;
    }
}
