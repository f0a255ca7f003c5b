/*
 * Binds eight captured values to the DAO's shared update-progress statement and then runs it
 * inside a transaction, returning Unit.INSTANCE. Binding happens before the transaction begins.
 */
package app.data.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import java.util.concurrent.Callable;

public final class InsertEntryCallable implements Callable {
    public final ContinueWatchingDaoImpl this$0;
    public final int $sourceType;
    public final int $lastPositionMs;
    public final String $subtitle;
    public final long $streamId;
    public final long $thumbnailUrl;
    public final int $title;
    public final long $positionUpdatedAt;
    public final String $url;

    /**
     * Values are bound in the order they are given here: i goes to slot 1, i2 to 2, str to 3, and
     * so on up to str2 at slot 8. Reordering the arguments changes which statement parameter each
     * value fills.
     */
    public InsertEntryCallable(ContinueWatchingDaoImpl continueWatchingDaoImpl, int i, int i2, String str, long j, long j2, int i3, long j3, String str2) {
        this.this$0 = continueWatchingDaoImpl;
        this.$sourceType = i;
        this.$lastPositionMs = i2;
        this.$subtitle = str;
        this.$streamId = j;
        this.$thumbnailUrl = j2;
        this.$title = i3;
        this.$positionUpdatedAt = j3;
        this.$url = str2;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        SharedSQLiteStatement sharedSQLiteStatement = this.this$0.__preparedStmtOfUpdateProgress;
        RoomDatabase roomDatabase = this.this$0.database;
        SupportSQLiteStatement supportSQLiteStatement = sharedSQLiteStatement.acquire();
        // bindLong takes the int fields as well as the long ones; widening an int to long keeps
        // its value exactly.
        supportSQLiteStatement.bindLong(1, this.$sourceType);
        supportSQLiteStatement.bindLong(2, this.$lastPositionMs);
        String str = this.$subtitle;
        // A null $subtitle binds SQL NULL to slot 3 instead of text.
        if (str == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, str);
        }
        supportSQLiteStatement.bindLong(4, this.$streamId);
        supportSQLiteStatement.bindLong(5, this.$thumbnailUrl);
        supportSQLiteStatement.bindLong(6, this.$title);
        supportSQLiteStatement.bindLong(7, this.$positionUpdatedAt);
        supportSQLiteStatement.bindString(8, this.$url);
        Unit unit;
        // A throw from executeUpdateDelete skips setTransactionSuccessful, so endTransaction rolls
        // the update back; the statement is then released in the outer finally.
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
