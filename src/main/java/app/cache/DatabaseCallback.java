/*
 * Implements Room's open delegate for five separate SQLite schemas, choosing one through an
 * integer index fixed at construction, together with the schema version handed to the superclass.
 * RoomOpenHelper drives it. A new file gets createAllTables and then onCreate. An upgrade gets
 * onPreMigrate, the migrations and then onValidateSchema, or dropAllTables followed by
 * createAllTables when it falls back to a destructive rebuild. A successful open ends in onOpen.
 * Each override switches on the same index, and the branches that need the generated database
 * object cast the stored RoomDatabase to that branch's concrete class, so the index and the object
 * have to belong together.
 */
package app.cache;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import com.albelia.app.data.cache.MusicDatabase_Impl;
import com.albelia.app.data.download.DownloadDatabase_Impl;
import com.albelia.app.data.local.ContinueWatchingDatabase_Impl;
import com.albelia.app.data.local.ShortsDatabase_Impl;
import com.albelia.app.data.local.StatusDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Room open delegate shared by the app's databases; {@code dbIndex} selects which schema is handled
 * (0 music, 1 downloads, 2 continue watching, 3 shorts, otherwise status cache).
 */
public final class DatabaseCallback extends RoomOpenHelper.Delegate {
    /**
     * Selects the branch in every switch below. The values 0, 1, 2 and 3 each have their own
     * branch, and any other value, negative ones included, falls to the status cache branch. The
     * field is final, so one callback serves one schema for its whole life.
     */
    public final int dbIndex;
    /**
     * The generated database this delegate serves. dropAllTables, onCreate and onOpen cast it to
     * the class that matches dbIndex, so a mismatched pair such as index 1 with a music database
     * throws ClassCastException there. The other overrides never touch it, so they still run with
     * a mismatched pair.
     */
    public final RoomDatabase database;

    /**
     * Pairs any database with any index and always reports schema version 1 to RoomOpenHelper.
     * Shorts (index 3) and status cache (any other index) can only be built through this
     * constructor. For example, new DatabaseCallback(shortsDb, 3) serves the saved_shorts schema
     * at version 1. Nothing here checks that the object matches the index.
     */
    public DatabaseCallback(RoomDatabase database, int dbIndex) {
        super(1);
        this.dbIndex = dbIndex;
        this.database = database;
    }

    /**
     * Fixes index 0 and reports version 5. RoomOpenHelper compares that number with the version
     * stored in the file. A music file stored at version 4 therefore triggers an upgrade from 4 to
     * 5, which runs onPreMigrate, the registered migrations and then onValidateSchema before the
     * open completes.
     */
    public DatabaseCallback(MusicDatabase_Impl musicDatabase_Impl) {
        super(5);
        this.dbIndex = 0;
        this.database = musicDatabase_Impl;
    }

    /**
     * Fixes index 1 and reports version 3, so a downloads file stored at version 2 or lower goes
     * through the upgrade path before onOpen runs.
     */
    public DatabaseCallback(DownloadDatabase_Impl downloadDatabase_Impl) {
        super(3);
        this.dbIndex = 1;
        this.database = downloadDatabase_Impl;
    }

    /**
     * Fixes index 2 and reports version 2, so a continue watching file still at version 1 is
     * upgraded first.
     */
    public DatabaseCallback(ContinueWatchingDatabase_Impl continueWatchingDatabase_Impl) {
        super(2);
        this.dbIndex = 2;
        this.database = continueWatchingDatabase_Impl;
    }

    private final void postMigrateMusic(SupportSQLiteDatabase db) {
    }

    private final void postMigrateDownloads(SupportSQLiteDatabase db) {
    }

    private final void postMigrateContinueWatching(SupportSQLiteDatabase db) {
    }

    private final void postMigrateShorts(SupportSQLiteDatabase db) {
    }

    private final void postMigrateStatus(SupportSQLiteDatabase db) {
    }

    /**
     * Builds the selected schema from scratch. RoomOpenHelper calls it for a new file, and again
     * after dropAllTables during a destructive rebuild. Every statement uses IF NOT EXISTS or
     * INSERT OR REPLACE, so running it over tables that already exist leaves them and their rows
     * in place and only rewrites the identity row.
     */
    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        switch (this.dbIndex) {
            case 0:
                SupportSQLiteDatabase musicDb = db;
                // Columns declared with a DEFAULT clause, playlistKey and the four integer
                // columns, must carry the same default in the expected description built in
                // onValidateSchema. Otherwise validation reports a mismatch even though the
                // columns exist.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `local_playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `ytmPlaylistId` TEXT, `playlistKey` TEXT NOT NULL DEFAULT '', `isSystem` INTEGER NOT NULL DEFAULT 0, `isRemoteSaved` INTEGER NOT NULL DEFAULT 0, `songCount` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0)");
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `local_playlist_songs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `setVideoId` TEXT, `addedAt` INTEGER NOT NULL DEFAULT 0, `removedAt` INTEGER, `gap` INTEGER NOT NULL DEFAULT 0, `isLiked` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`playlistId`) REFERENCES `local_playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The index name and its column have to match the TableInfo.Index built in
                // onValidateSchema. Renaming the index here alone makes validation fail.
                musicDb.execSQL("CREATE INDEX IF NOT EXISTS `index_local_playlist_songs_playlistId` ON `local_playlist_songs` (`playlistId`)");
                // downloaded_songs and the following liked_songs are both keyed by videoId, so
                // each holds at most one row per video. liked_songs, unlike downloaded_songs,
                // allows a null localFilePath and duration.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `localFilePath` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `fileSizeBytes` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `liked_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `localFilePath` TEXT, `duration` TEXT, `durationSeconds` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
                // Both cache tables store cachedAt next to ttlMs and are keyed by a single text
                // column, so each keeps one row per videoId or cacheKey.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `stream_cache` (`videoId` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `mimeType` TEXT, `cachedAt` INTEGER NOT NULL, `ttlMs` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `api_cache` (`cacheKey` TEXT NOT NULL, `type` TEXT NOT NULL, `jsonPayload` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, `ttlMs` INTEGER NOT NULL, PRIMARY KEY(`cacheKey`))");
                // The music player's local library: songs it has played and its play history.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `local_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL DEFAULT 0, `isCached` INTEGER NOT NULL DEFAULT 0, `plays` INTEGER NOT NULL DEFAULT 0, `lastPlayed` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`videoId`))");
                // Unlike local_songs, which keeps one row per videoId, play_history is keyed by an
                // autoincrement id, so the same video can appear in many rows.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `play_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnail` TEXT, `dataType` TEXT NOT NULL, `playedAt` INTEGER NOT NULL)");
                // local_media is keyed by a text id and has no foreign key to the other music
                // tables.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS `local_media` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `artistOrResolution` TEXT NOT NULL, `albumOrFolder` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `contentUri` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Room keeps this bookkeeping table in each file. On every later open,
                // RoomOpenHelper reads the row with id 42 and compares its hash with the identity
                // hash it was built with, and fails the open when the two differ.
                musicDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string has to equal the identity hash given to RoomOpenHelper for this
                // schema. INSERT OR REPLACE overwrites the single row rather than adding a second
                // one when createAllTables runs again.
                musicDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '180b31d3322829479088a3853d44e32d')");
                return;
            case 1:
                SupportSQLiteDatabase downloadDb = db;
                // A single table with no foreign keys or indices. downloadId is the primary key,
                // so several download rows may share a videoId. errorMessage, workerId and
                // completedAt are the nullable columns, matching the notNull false entries in
                // onValidateSchema.
                downloadDb.execSQL("CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `url` TEXT NOT NULL, `audioUrl` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileType` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `resolution` TEXT NOT NULL, `needsMuxing` INTEGER NOT NULL, `status` TEXT NOT NULL, `progress` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `errorMessage` TEXT, `retryCount` INTEGER NOT NULL, `workerId` TEXT, `timestamp` INTEGER NOT NULL, `completedAt` INTEGER, PRIMARY KEY(`downloadId`))");
                downloadDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Same identity row as the other branches, with this schema's own hash, so each
                // file records only the hash of the schema it was built with.
                downloadDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a435157eff2dca6fc9e82a1eb6c8fc7')");
                return;
            case 2:
                SupportSQLiteDatabase continueWatchingDb = db;
                // subjectId keys the table, so each subject keeps a single resume point made of
                // season, episode and position. genre and lastEpisodeTitle are the only nullable
                // columns.
                continueWatchingDb.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`subjectId` TEXT NOT NULL, `title` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `genre` TEXT, `subjectType` INTEGER NOT NULL, `lastSeason` INTEGER NOT NULL, `lastEpisode` INTEGER NOT NULL, `lastEpisodeTitle` TEXT, `lastPositionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `lastResolution` INTEGER NOT NULL, `totalEpisodes` INTEGER NOT NULL, `savedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`subjectId`))");
                continueWatchingDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                continueWatchingDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a52f7b01d7c8b6f35e0de7a26288735c')");
                return;
            case 3:
                SupportSQLiteDatabase shortsDb = db;
                // Keyed like continue_watching, one row per subjectId, but with no season fields
                // and with selectedResolution in place of lastResolution.
                shortsDb.execSQL("CREATE TABLE IF NOT EXISTS `saved_shorts` (`subjectId` TEXT NOT NULL, `title` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `genre` TEXT, `totalEpisodes` INTEGER NOT NULL, `lastEpisode` INTEGER NOT NULL, `lastPositionMs` INTEGER NOT NULL, `selectedResolution` INTEGER NOT NULL, `savedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`subjectId`))");
                shortsDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                shortsDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '581c94fcc80cf7f724ebe9a2fa8c27a5')");
                return;
            default:
                SupportSQLiteDatabase statusDb = db;
                // status_cache is keyed by a text id, and thumbnailUri is its only nullable
                // column.
                statusDb.execSQL("CREATE TABLE IF NOT EXISTS `status_cache` (`id` TEXT NOT NULL, `uri` TEXT NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `type` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `thumbnailUri` TEXT, `instance` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                statusDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                statusDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6df6f571fc92089524ef26ab739aa254')");
                return;
        }
    }

    /**
     * Removes every table of the selected schema, then notifies the database's registered
     * callbacks through onDestructiveMigration. RoomOpenHelper follows this with createAllTables
     * when it rebuilds a file it has no migration path for. room_master_table is not dropped, and
     * createAllTables overwrites its row.
     */
    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        switch (this.dbIndex) {
            case 0:
                SupportSQLiteDatabase musicDb = db;
                // All nine tables that the music branch of createAllTables creates are listed
                // here, each with IF EXISTS, so a table missing from an older file is skipped
                // without error. A table added to createAllTables but left out here would survive
                // a rebuild with its old columns, because CREATE TABLE IF NOT EXISTS would then
                // skip it.
                musicDb.execSQL("DROP TABLE IF EXISTS `local_playlists`");
                musicDb.execSQL("DROP TABLE IF EXISTS `local_playlist_songs`");
                musicDb.execSQL("DROP TABLE IF EXISTS `downloaded_songs`");
                musicDb.execSQL("DROP TABLE IF EXISTS `liked_songs`");
                musicDb.execSQL("DROP TABLE IF EXISTS `stream_cache`");
                musicDb.execSQL("DROP TABLE IF EXISTS `api_cache`");
                musicDb.execSQL("DROP TABLE IF EXISTS `local_media`");
                musicDb.execSQL("DROP TABLE IF EXISTS `local_songs`");
                musicDb.execSQL("DROP TABLE IF EXISTS `play_history`");
                // The callbacks run after the tables are gone and receive the same connection. The
                // cast requires this callback to have been built for a MusicDatabase_Impl.
                List musicCallbacks = MusicDatabase_Impl.getDropCallbacks((MusicDatabase_Impl) this.database);
                // A null list means no callbacks to notify, and the branch simply returns. An
                // empty list is iterated zero times with the same result.
                if (musicCallbacks != null) {
                    Iterator musicIterator = musicCallbacks.iterator();
                    while (musicIterator.hasNext()) {
                        ((RoomDatabase.Callback) musicIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            case 1:
                SupportSQLiteDatabase downloadDb = db;
                downloadDb.execSQL("DROP TABLE IF EXISTS `downloads`");
                List downloadCallbacks = DownloadDatabase_Impl.getDropCallbacks((DownloadDatabase_Impl) this.database);
                if (downloadCallbacks != null) {
                    Iterator downloadIterator = downloadCallbacks.iterator();
                    while (downloadIterator.hasNext()) {
                        ((RoomDatabase.Callback) downloadIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            case 2:
                SupportSQLiteDatabase continueWatchingDb = db;
                continueWatchingDb.execSQL("DROP TABLE IF EXISTS `continue_watching`");
                List continueWatchingCallbacks = ContinueWatchingDatabase_Impl.getDropCallbacks((ContinueWatchingDatabase_Impl) this.database);
                if (continueWatchingCallbacks != null) {
                    Iterator continueWatchingIterator = continueWatchingCallbacks.iterator();
                    while (continueWatchingIterator.hasNext()) {
                        ((RoomDatabase.Callback) continueWatchingIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            case 3:
                SupportSQLiteDatabase shortsDb = db;
                shortsDb.execSQL("DROP TABLE IF EXISTS `saved_shorts`");
                List shortsCallbacks = ShortsDatabase_Impl.getDropCallbacks((ShortsDatabase_Impl) this.database);
                if (shortsCallbacks != null) {
                    Iterator shortsIterator = shortsCallbacks.iterator();
                    while (shortsIterator.hasNext()) {
                        ((RoomDatabase.Callback) shortsIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            default:
                SupportSQLiteDatabase statusDb = db;
                statusDb.execSQL("DROP TABLE IF EXISTS `status_cache`");
                // This default branch is reached for every index outside 0 to 3, so any such
                // callback must hold a StatusDatabase_Impl, or this cast throws.
                List statusCallbacks = StatusDatabase_Impl.getDropCallbacks((StatusDatabase_Impl) this.database);
                if (statusCallbacks != null) {
                    Iterator statusIterator = statusCallbacks.iterator();
                    while (statusIterator.hasNext()) {
                        ((RoomDatabase.Callback) statusIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
        }
    }

    /**
     * RoomOpenHelper calls this after createAllTables when the file is first made, so the create
     * callbacks it forwards to already find every table and the identity row in place. It runs no
     * SQL of its own.
     */
    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        switch (this.dbIndex) {
            case 0:
                // Each branch reads the create callbacks from its concrete database class and
                // calls them in list order. A null list skips the loop entirely.
                List musicCallbacks = MusicDatabase_Impl.getCreateCallbacks((MusicDatabase_Impl) this.database);
                if (musicCallbacks != null) {
                    Iterator musicIterator = musicCallbacks.iterator();
                    while (musicIterator.hasNext()) {
                        ((RoomDatabase.Callback) musicIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            case 1:
                List downloadCallbacks = DownloadDatabase_Impl.getCreateCallbacks((DownloadDatabase_Impl) this.database);
                if (downloadCallbacks != null) {
                    Iterator downloadIterator = downloadCallbacks.iterator();
                    while (downloadIterator.hasNext()) {
                        ((RoomDatabase.Callback) downloadIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            case 2:
                List continueWatchingCallbacks = ContinueWatchingDatabase_Impl.getCreateCallbacks((ContinueWatchingDatabase_Impl) this.database);
                if (continueWatchingCallbacks != null) {
                    Iterator continueWatchingIterator = continueWatchingCallbacks.iterator();
                    while (continueWatchingIterator.hasNext()) {
                        ((RoomDatabase.Callback) continueWatchingIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            case 3:
                List shortsCallbacks = ShortsDatabase_Impl.getCreateCallbacks((ShortsDatabase_Impl) this.database);
                if (shortsCallbacks != null) {
                    Iterator shortsIterator = shortsCallbacks.iterator();
                    while (shortsIterator.hasNext()) {
                        ((RoomDatabase.Callback) shortsIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            default:
                List statusCallbacks = StatusDatabase_Impl.getCreateCallbacks((StatusDatabase_Impl) this.database);
                if (statusCallbacks != null) {
                    Iterator statusIterator = statusCallbacks.iterator();
                    while (statusIterator.hasNext()) {
                        ((RoomDatabase.Callback) statusIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Runs on each successful open, after the identity check and once the schema is at the current
     * version. Each branch hands the connection to its database object, sets up Room's
     * invalidation tracking on it, and then calls the open callbacks in list order.
     */
    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        int i = this.dbIndex;
        RoomDatabase roomDatabase = this.database;
        switch (i) {
            case 0:
                SupportSQLiteDatabase musicDb = db;
                MusicDatabase_Impl.setDatabase((MusicDatabase_Impl) roomDatabase, musicDb);
                musicDb.execSQL("PRAGMA foreign_keys = ON");
                ((MusicDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                // The open callbacks come last, after the connection is stored and invalidation
                // tracking has been set up on it.
                List musicCallbacks = MusicDatabase_Impl.getOpenCallbacks((MusicDatabase_Impl) roomDatabase);
                if (musicCallbacks != null) {
                    Iterator musicIterator = musicCallbacks.iterator();
                    while (musicIterator.hasNext()) {
                        ((RoomDatabase.Callback) musicIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            case 1:
                SupportSQLiteDatabase downloadDb = db;
                DownloadDatabase_Impl.setDatabase((DownloadDatabase_Impl) roomDatabase, downloadDb);
                ((DownloadDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List downloadCallbacks = DownloadDatabase_Impl.getOpenCallbacks((DownloadDatabase_Impl) roomDatabase);
                if (downloadCallbacks != null) {
                    Iterator downloadIterator = downloadCallbacks.iterator();
                    while (downloadIterator.hasNext()) {
                        ((RoomDatabase.Callback) downloadIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            case 2:
                SupportSQLiteDatabase continueWatchingDb = db;
                ContinueWatchingDatabase_Impl.setDatabase((ContinueWatchingDatabase_Impl) roomDatabase, continueWatchingDb);
                ((ContinueWatchingDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List continueWatchingCallbacks = ContinueWatchingDatabase_Impl.getOpenCallbacks((ContinueWatchingDatabase_Impl) roomDatabase);
                if (continueWatchingCallbacks != null) {
                    Iterator continueWatchingIterator = continueWatchingCallbacks.iterator();
                    while (continueWatchingIterator.hasNext()) {
                        ((RoomDatabase.Callback) continueWatchingIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            case 3:
                SupportSQLiteDatabase shortsDb = db;
                ShortsDatabase_Impl.setDatabase((ShortsDatabase_Impl) roomDatabase, shortsDb);
                ((ShortsDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List shortsCallbacks = ShortsDatabase_Impl.getOpenCallbacks((ShortsDatabase_Impl) roomDatabase);
                if (shortsCallbacks != null) {
                    Iterator shortsIterator = shortsCallbacks.iterator();
                    while (shortsIterator.hasNext()) {
                        ((RoomDatabase.Callback) shortsIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            default:
                SupportSQLiteDatabase statusDb = db;
                StatusDatabase_Impl.setDatabase((StatusDatabase_Impl) roomDatabase, statusDb);
                ((StatusDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List statusCallbacks = StatusDatabase_Impl.getOpenCallbacks((StatusDatabase_Impl) roomDatabase);
                if (statusCallbacks != null) {
                    Iterator statusIterator = statusCallbacks.iterator();
                    while (statusIterator.hasNext()) {
                        ((RoomDatabase.Callback) statusIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) {
        int i = this.dbIndex;
    }

    /**
     * RoomOpenHelper calls this before the migrations run. Every branch makes the same call, which
     * drops the triggers Room names for FTS content sync, so the outcome does not depend on
     * dbIndex. None of the five schemas here creates an FTS table.
     */
    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        switch (this.dbIndex) {
            case 0:
                DBUtil.dropFtsSyncTriggers(db);
                return;
            case 1:
                DBUtil.dropFtsSyncTriggers(db);
                return;
            case 2:
                DBUtil.dropFtsSyncTriggers(db);
                return;
            case 3:
                DBUtil.dropFtsSyncTriggers(db);
                return;
            default:
                DBUtil.dropFtsSyncTriggers(db);
                return;
        }
    }

    /**
     * Compares an expected description built here with what TableInfo.read finds in the file, one
     * table at a time. The first mismatch returns a false result whose text names the table, the
     * entity class and both descriptions, and RoomOpenHelper turns a false result into an
     * exception that stops the open. The music branch checks seven tables and succeeds only when
     * all of them match.
     */
    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        switch (this.dbIndex) {
            case 0:
                // The map capacity is the entity's column count, 6; the map grows for the music
                // player's library columns. Adding a column means updating both this map and the
                // CREATE statement.
                HashMap playlistsColumns = new HashMap(6);
                // The Column arguments are the name, the declared type, notNull, the position in
                // the primary key (1 for the sole key column, 0 for every other), and the default
                // value. The last argument marks the description as coming from the entity rather
                // than from the file. notNull has to mirror NOT NULL in the CREATE statement.
                playlistsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                playlistsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                playlistsColumns.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                playlistsColumns.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
                playlistsColumns.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
                // ytmPlaylistId is the one nullable column of local_playlists, matching its
                // declaration without NOT NULL.
                playlistsColumns.put("ytmPlaylistId", new TableInfo.Column("ytmPlaylistId", "TEXT", false, 0, null, 1));
                // The default is given as the SQL literal from the CREATE statement, quotes
                // included, not as a Java value.
                playlistsColumns.put("playlistKey", new TableInfo.Column("playlistKey", "TEXT", true, 0, "''", 1));
                // The four integer columns that default to 0 share the same flags, so one loop
                // adds them. Adding another such column means extending this array as well as the
                // CREATE statement.
                for (String flag : new String[] {"isSystem", "isRemoteSaved", "songCount", "updatedAt"}) {
                    playlistsColumns.put(flag, new TableInfo.Column(flag, "INTEGER", true, 0, "0", 1));
                }
                // Empty foreign key and index sets mean the table found in the file must have
                // neither for the two descriptions to be equal.
                TableInfo playlistsExpected = new TableInfo("local_playlists", playlistsColumns, new HashSet(0), new HashSet(0));
                // TableInfo.read queries the live file. A missing table comes back with no
                // columns, so it fails the comparison below rather than throwing.
                TableInfo playlistsFound = TableInfo.read(db, "local_playlists");
                // Map equality ignores insertion order, so the puts above need not follow the
                // column order of the CREATE statement. Only names and per-column details count.
                if (!playlistsExpected.equals(playlistsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "local_playlists(com.albelia.app.data.cache.LocalPlaylist).\n Expected:\n" + playlistsExpected + "\n Found:\n" + playlistsFound);
                }
                // The map ends with fourteen entries: eleven direct puts and three from the loop,
                // one for each column of local_playlist_songs.
                HashMap playlistSongsColumns = new HashMap(10);
                playlistSongsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                playlistSongsColumns.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0, null, 1));
                playlistSongsColumns.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0, null, 1));
                playlistSongsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                playlistSongsColumns.put("artistNames", new TableInfo.Column("artistNames", "TEXT", true, 0, null, 1));
                playlistSongsColumns.put("albumName", new TableInfo.Column("albumName", "TEXT", true, 0, null, 1));
                playlistSongsColumns.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
                playlistSongsColumns.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", true, 0, null, 1));
                playlistSongsColumns.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1));
                playlistSongsColumns.put("setVideoId", new TableInfo.Column("setVideoId", "TEXT", false, 0, null, 1));
                // setVideoId and removedAt are the nullable columns here, and neither has a
                // default, unlike the three zero-default columns added next.
                playlistSongsColumns.put("removedAt", new TableInfo.Column("removedAt", "INTEGER", false, 0, null, 1));
                for (String flag : new String[] {"addedAt", "gap", "isLiked"}) {
                    playlistSongsColumns.put(flag, new TableInfo.Column(flag, "INTEGER", true, 0, "0", 1));
                }
                HashSet playlistSongsForeignKeys = new HashSet(1);
                // The arguments are the referenced table, the ON DELETE action, the ON UPDATE
                // action, the local columns and the referenced columns. This one reads playlistId
                // to local_playlists.id, with CASCADE on delete and NO ACTION on update, as
                // declared in createAllTables.
                playlistSongsForeignKeys.add(new TableInfo.ForeignKey("local_playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
                HashSet playlistSongsIndices = new HashSet(1);
                // A non-unique index on playlistId in ascending order, matching the CREATE INDEX
                // statement, which sorts ascending when no order is given.
                playlistSongsIndices.add(new TableInfo.Index("index_local_playlist_songs_playlistId", false, Arrays.asList("playlistId"), Arrays.asList("ASC")));
                TableInfo playlistSongsExpected = new TableInfo("local_playlist_songs", playlistSongsColumns, playlistSongsForeignKeys, playlistSongsIndices);
                TableInfo playlistSongsFound = TableInfo.read(db, "local_playlist_songs");
                if (!playlistSongsExpected.equals(playlistSongsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "local_playlist_songs(com.albelia.app.data.cache.LocalPlaylistSong).\n Expected:\n" + playlistSongsExpected + "\n Found:\n" + playlistSongsFound);
                }
                HashMap downloadedSongsColumns = new HashMap(10);
                downloadedSongsColumns.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, 1));
                downloadedSongsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                downloadedSongsColumns.put("artistNames", new TableInfo.Column("artistNames", "TEXT", true, 0, null, 1));
                downloadedSongsColumns.put("albumName", new TableInfo.Column("albumName", "TEXT", true, 0, null, 1));
                downloadedSongsColumns.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
                downloadedSongsColumns.put("localFilePath", new TableInfo.Column("localFilePath", "TEXT", true, 0, null, 1));
                downloadedSongsColumns.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", true, 0, null, 1));
                downloadedSongsColumns.put("fileSizeBytes", new TableInfo.Column("fileSizeBytes", "INTEGER", true, 0, null, 1));
                downloadedSongsColumns.put("downloadedAt", new TableInfo.Column("downloadedAt", "INTEGER", true, 0, null, 1));
                downloadedSongsColumns.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, 1));
                TableInfo downloadedSongsExpected = new TableInfo("downloaded_songs", downloadedSongsColumns, new HashSet(0), new HashSet(0));
                TableInfo downloadedSongsFound = TableInfo.read(db, "downloaded_songs");
                if (!downloadedSongsExpected.equals(downloadedSongsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "downloaded_songs(com.albelia.app.data.cache.DownloadedSong).\n Expected:\n" + downloadedSongsExpected + "\n Found:\n" + downloadedSongsFound);
                }
                HashMap likedSongsColumns = new HashMap(10);
                likedSongsColumns.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, 1));
                likedSongsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                likedSongsColumns.put("artistNames", new TableInfo.Column("artistNames", "TEXT", true, 0, null, 1));
                likedSongsColumns.put("albumName", new TableInfo.Column("albumName", "TEXT", true, 0, null, 1));
                likedSongsColumns.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
                likedSongsColumns.put("localFilePath", new TableInfo.Column("localFilePath", "TEXT", false, 0, null, 1));
                likedSongsColumns.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, 1));
                likedSongsColumns.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", true, 0, null, 1));
                likedSongsColumns.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, 1));
                likedSongsColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                TableInfo likedSongsExpected = new TableInfo("liked_songs", likedSongsColumns, new HashSet(0), new HashSet(0));
                TableInfo likedSongsFound = TableInfo.read(db, "liked_songs");
                if (!likedSongsExpected.equals(likedSongsFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "liked_songs(com.albelia.app.data.cache.LikedSong).\n Expected:\n" + likedSongsExpected + "\n Found:\n" + likedSongsFound);
                }
                // The capacity hints in this method mostly equal the table's column count, here 5
                // for stream_cache.
                HashMap streamCacheColumns = new HashMap(5);
                streamCacheColumns.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, 1));
                streamCacheColumns.put("streamUrl", new TableInfo.Column("streamUrl", "TEXT", true, 0, null, 1));
                streamCacheColumns.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, 1));
                streamCacheColumns.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1));
                streamCacheColumns.put("ttlMs", new TableInfo.Column("ttlMs", "INTEGER", true, 0, null, 1));
                TableInfo streamCacheExpected = new TableInfo("stream_cache", streamCacheColumns, new HashSet(0), new HashSet(0));
                TableInfo streamCacheFound = TableInfo.read(db, "stream_cache");
                if (!streamCacheExpected.equals(streamCacheFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "stream_cache(com.albelia.app.data.cache.StreamCacheEntry).\n Expected:\n" + streamCacheExpected + "\n Found:\n" + streamCacheFound);
                }
                HashMap apiCacheColumns = new HashMap(5);
                apiCacheColumns.put("cacheKey", new TableInfo.Column("cacheKey", "TEXT", true, 1, null, 1));
                apiCacheColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                apiCacheColumns.put("jsonPayload", new TableInfo.Column("jsonPayload", "TEXT", true, 0, null, 1));
                apiCacheColumns.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1));
                apiCacheColumns.put("ttlMs", new TableInfo.Column("ttlMs", "INTEGER", true, 0, null, 1));
                TableInfo apiCacheExpected = new TableInfo("api_cache", apiCacheColumns, new HashSet(0), new HashSet(0));
                TableInfo apiCacheFound = TableInfo.read(db, "api_cache");
                if (!apiCacheExpected.equals(apiCacheFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "api_cache(com.albelia.app.data.cache.ApiCacheEntry).\n Expected:\n" + apiCacheExpected + "\n Found:\n" + apiCacheFound);
                }
                HashMap localMediaColumns = new HashMap(11);
                localMediaColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                localMediaColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                localMediaColumns.put("artistOrResolution", new TableInfo.Column("artistOrResolution", "TEXT", true, 0, null, 1));
                localMediaColumns.put("albumOrFolder", new TableInfo.Column("albumOrFolder", "TEXT", true, 0, null, 1));
                localMediaColumns.put("durationSeconds", new TableInfo.Column("durationSeconds", "INTEGER", true, 0, null, 1));
                localMediaColumns.put("isVideo", new TableInfo.Column("isVideo", "INTEGER", true, 0, null, 1));
                localMediaColumns.put("dateModified", new TableInfo.Column("dateModified", "INTEGER", true, 0, null, 1));
                localMediaColumns.put("dateAdded", new TableInfo.Column("dateAdded", "INTEGER", true, 0, null, 1));
                localMediaColumns.put("contentUri", new TableInfo.Column("contentUri", "TEXT", true, 0, null, 1));
                localMediaColumns.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1));
                localMediaColumns.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, 1));
                TableInfo localMediaExpected = new TableInfo("local_media", localMediaColumns, new HashSet(0), new HashSet(0));
                TableInfo localMediaFound = TableInfo.read(db, "local_media");
                // local_media is the last music table checked. Only here does the music branch
                // return success, with a null message.
                return !localMediaExpected.equals(localMediaFound) ? new RoomOpenHelper.ValidationResult(false, "local_media(com.albelia.app.data.cache.LocalMedia).\n Expected:\n" + localMediaExpected + "\n Found:\n" + localMediaFound) : new RoomOpenHelper.ValidationResult(true, null);
            case 1:
                // The downloads schema has one table, so its single comparison decides the whole
                // result. 21 is its column count.
                HashMap downloadsColumns = new HashMap(21);
                downloadsColumns.put("downloadId", new TableInfo.Column("downloadId", "TEXT", true, 1, null, 1));
                downloadsColumns.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0, null, 1));
                downloadsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                downloadsColumns.put("artistNames", new TableInfo.Column("artistNames", "TEXT", true, 0, null, 1));
                downloadsColumns.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", true, 0, null, 1));
                downloadsColumns.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                downloadsColumns.put("audioUrl", new TableInfo.Column("audioUrl", "TEXT", true, 0, null, 1));
                downloadsColumns.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, 1));
                downloadsColumns.put("fileType", new TableInfo.Column("fileType", "TEXT", true, 0, null, 1));
                downloadsColumns.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, 1));
                downloadsColumns.put("resolution", new TableInfo.Column("resolution", "TEXT", true, 0, null, 1));
                downloadsColumns.put("needsMuxing", new TableInfo.Column("needsMuxing", "INTEGER", true, 0, null, 1));
                downloadsColumns.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
                downloadsColumns.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                downloadsColumns.put("downloadedBytes", new TableInfo.Column("downloadedBytes", "INTEGER", true, 0, null, 1));
                downloadsColumns.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0, null, 1));
                downloadsColumns.put("errorMessage", new TableInfo.Column("errorMessage", "TEXT", false, 0, null, 1));
                downloadsColumns.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0, null, 1));
                downloadsColumns.put("workerId", new TableInfo.Column("workerId", "TEXT", false, 0, null, 1));
                downloadsColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                downloadsColumns.put("completedAt", new TableInfo.Column("completedAt", "INTEGER", false, 0, null, 1));
                TableInfo downloadsExpected = new TableInfo("downloads", downloadsColumns, new HashSet(0), new HashSet(0));
                TableInfo downloadsFound = TableInfo.read(db, "downloads");
                return !downloadsExpected.equals(downloadsFound) ? new RoomOpenHelper.ValidationResult(false, "downloads(com.albelia.app.data.download.DownloadTask).\n Expected:\n" + downloadsExpected + "\n Found:\n" + downloadsFound) : new RoomOpenHelper.ValidationResult(true, null);
            case 2:
                // Fourteen columns, none with a default value. genre and lastEpisodeTitle are the
                // nullable ones, matching the CREATE statement.
                HashMap continueWatchingColumns = new HashMap(14);
                continueWatchingColumns.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 1, null, 1));
                continueWatchingColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                continueWatchingColumns.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", true, 0, null, 1));
                continueWatchingColumns.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
                continueWatchingColumns.put("subjectType", new TableInfo.Column("subjectType", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("lastSeason", new TableInfo.Column("lastSeason", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("lastEpisode", new TableInfo.Column("lastEpisode", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("lastEpisodeTitle", new TableInfo.Column("lastEpisodeTitle", "TEXT", false, 0, null, 1));
                continueWatchingColumns.put("lastPositionMs", new TableInfo.Column("lastPositionMs", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("durationMs", new TableInfo.Column("durationMs", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("lastResolution", new TableInfo.Column("lastResolution", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("totalEpisodes", new TableInfo.Column("totalEpisodes", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("savedAt", new TableInfo.Column("savedAt", "INTEGER", true, 0, null, 1));
                continueWatchingColumns.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                TableInfo continueWatchingExpected = new TableInfo("continue_watching", continueWatchingColumns, new HashSet(0), new HashSet(0));
                TableInfo continueWatchingFound = TableInfo.read(db, "continue_watching");
                return !continueWatchingExpected.equals(continueWatchingFound) ? new RoomOpenHelper.ValidationResult(false, "continue_watching(com.albelia.app.data.local.ContinueWatchingEntry).\n Expected:\n" + continueWatchingExpected + "\n Found:\n" + continueWatchingFound) : new RoomOpenHelper.ValidationResult(true, null);
            case 3:
                // saved_shorts has subjectId as its sole primary key, like continue_watching, and
                // this single check decides the result for index 3.
                HashMap savedShortsColumns = new HashMap(10);
                savedShortsColumns.put("subjectId", new TableInfo.Column("subjectId", "TEXT", true, 1, null, 1));
                savedShortsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                savedShortsColumns.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", true, 0, null, 1));
                savedShortsColumns.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
                savedShortsColumns.put("totalEpisodes", new TableInfo.Column("totalEpisodes", "INTEGER", true, 0, null, 1));
                savedShortsColumns.put("lastEpisode", new TableInfo.Column("lastEpisode", "INTEGER", true, 0, null, 1));
                savedShortsColumns.put("lastPositionMs", new TableInfo.Column("lastPositionMs", "INTEGER", true, 0, null, 1));
                savedShortsColumns.put("selectedResolution", new TableInfo.Column("selectedResolution", "INTEGER", true, 0, null, 1));
                savedShortsColumns.put("savedAt", new TableInfo.Column("savedAt", "INTEGER", true, 0, null, 1));
                savedShortsColumns.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1));
                TableInfo savedShortsExpected = new TableInfo("saved_shorts", savedShortsColumns, new HashSet(0), new HashSet(0));
                TableInfo savedShortsFound = TableInfo.read(db, "saved_shorts");
                return !savedShortsExpected.equals(savedShortsFound) ? new RoomOpenHelper.ValidationResult(false, "saved_shorts(com.albelia.app.data.local.SavedShort).\n Expected:\n" + savedShortsExpected + "\n Found:\n" + savedShortsFound) : new RoomOpenHelper.ValidationResult(true, null);
            default:
                // Reached for any index outside 0 to 3. No cast happens in this method, so such a
                // callback validates status_cache whatever database object it holds.
                HashMap statusCacheColumns = new HashMap(9);
                statusCacheColumns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                statusCacheColumns.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, 1));
                statusCacheColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                statusCacheColumns.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                statusCacheColumns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                statusCacheColumns.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
                statusCacheColumns.put("thumbnailUri", new TableInfo.Column("thumbnailUri", "TEXT", false, 0, null, 1));
                statusCacheColumns.put("instance", new TableInfo.Column("instance", "TEXT", true, 0, null, 1));
                statusCacheColumns.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, 1));
                TableInfo statusCacheExpected = new TableInfo("status_cache", statusCacheColumns, new HashSet(0), new HashSet(0));
                TableInfo statusCacheFound = TableInfo.read(db, "status_cache");
                return !statusCacheExpected.equals(statusCacheFound) ? new RoomOpenHelper.ValidationResult(false, "status_cache(com.albelia.app.data.local.StatusCacheEntity).\n Expected:\n" + statusCacheExpected + "\n Found:\n" + statusCacheFound) : new RoomOpenHelper.ValidationResult(true, null);
        }
    }
}
