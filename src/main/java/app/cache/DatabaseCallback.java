package app.cache;

import androidx.room.B_2;
import androidx.room.C_2;
import androidx.room.D_2;
import androidx.room.y_2;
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
public final class DatabaseCallback extends C_2 {
    public final int dbIndex;
    public final B_2 database;

    /**
     * This is the only way to build a shorts (3) or status (any other value) delegate. The caller
     * must pass an index whose branch matches the runtime type of database. For example, index 3
     * needs a ShortsDatabase_Impl, and index 7 needs a StatusDatabase_Impl.
     */
    public DatabaseCallback(B_2 database, int dbIndex) {
        super(1);
        this.dbIndex = dbIndex;
        this.database = database;
    }

    /**
     * The dbIndex is fixed to 0 here, so this.database is always a MusicDatabase_Impl, as the
     * music branches expect.
     */
    public DatabaseCallback(MusicDatabase_Impl musicDatabase_Impl) {
        super(5);
        this.dbIndex = 0;
        this.database = musicDatabase_Impl;
    }

    /**
     * The dbIndex is fixed to 1, which pairs with the downloads branches and their
     * DownloadDatabase_Impl casts.
     */
    public DatabaseCallback(DownloadDatabase_Impl downloadDatabase_Impl) {
        super(3);
        this.dbIndex = 1;
        this.database = downloadDatabase_Impl;
    }

    /**
     * The dbIndex is fixed to 2, which pairs with the continue-watching branches and their
     * ContinueWatchingDatabase_Impl casts.
     */
    public DatabaseCallback(ContinueWatchingDatabase_Impl continueWatchingDatabase_Impl) {
        super(2);
        this.dbIndex = 2;
        this.database = continueWatchingDatabase_Impl;
    }

    private final void postMigrateMusic(O0.a_2 db) {
    }

    private final void postMigrateDownloads(O0.a_2 db) {
    }

    private final void postMigrateContinueWatching(O0.a_2 db) {
    }

    private final void postMigrateShorts(O0.a_2 db) {
    }

    private final void postMigrateStatus(O0.a_2 db) {
    }

    @Override
    public final void createAllTables(O0.a_2 db) {
        // Any index other than 0 to 3 falls through to the status cache schema, so an unexpected
        // index silently creates status_cache.
        switch (this.dbIndex) {
            case 0:
                P0.b_2 musicDb = (P0.b_2) db;
                musicDb.g("CREATE TABLE IF NOT EXISTS `local_playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `ytmPlaylistId` TEXT)");
                // The songs table references local_playlists with ON DELETE CASCADE. SQLite only
                // enforces this when foreign keys are enabled on the connection, which onOpen does
                // for this database only.
                musicDb.g("CREATE TABLE IF NOT EXISTS `local_playlist_songs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `setVideoId` TEXT, FOREIGN KEY(`playlistId`) REFERENCES `local_playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The index name, column and order must stay identical to the index expected in
                // onValidateSchema, or validation reports local_playlist_songs as mismatched.
                musicDb.g("CREATE INDEX IF NOT EXISTS `index_local_playlist_songs_playlistId` ON `local_playlist_songs` (`playlistId`)");
                musicDb.g("CREATE TABLE IF NOT EXISTS `downloaded_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `localFilePath` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `fileSizeBytes` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
                musicDb.g("CREATE TABLE IF NOT EXISTS `liked_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `localFilePath` TEXT, `duration` TEXT, `durationSeconds` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
                musicDb.g("CREATE TABLE IF NOT EXISTS `stream_cache` (`videoId` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `mimeType` TEXT, `cachedAt` INTEGER NOT NULL, `ttlMs` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
                musicDb.g("CREATE TABLE IF NOT EXISTS `api_cache` (`cacheKey` TEXT NOT NULL, `type` TEXT NOT NULL, `jsonPayload` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, `ttlMs` INTEGER NOT NULL, PRIMARY KEY(`cacheKey`))");
                musicDb.g("CREATE TABLE IF NOT EXISTS `local_media` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `artistOrResolution` TEXT NOT NULL, `albumOrFolder` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `contentUri` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // Every CREATE uses IF NOT EXISTS, so running this on a database that already has
                // some of the tables does not fail.
                musicDb.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The master table keeps a single row keyed 42. INSERT OR REPLACE overwrites that
                // row rather than adding a duplicate when creation runs again. Each database
                // writes its own hash string, and those strings must not be shared across
                // branches.
                musicDb.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '180b31d3322829479088a3853d44e32d')");
                return;
            case 1:
                P0.b_2 downloadDb = (P0.b_2) db;
                downloadDb.g("CREATE TABLE IF NOT EXISTS `downloads` (`downloadId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `url` TEXT NOT NULL, `audioUrl` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileType` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `resolution` TEXT NOT NULL, `needsMuxing` INTEGER NOT NULL, `status` TEXT NOT NULL, `progress` INTEGER NOT NULL, `downloadedBytes` INTEGER NOT NULL, `totalBytes` INTEGER NOT NULL, `errorMessage` TEXT, `retryCount` INTEGER NOT NULL, `workerId` TEXT, `timestamp` INTEGER NOT NULL, `completedAt` INTEGER, PRIMARY KEY(`downloadId`))");
                downloadDb.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                downloadDb.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8a435157eff2dca6fc9e82a1eb6c8fc7')");
                return;
            case 2:
                P0.b_2 continueWatchingDb = (P0.b_2) db;
                continueWatchingDb.g("CREATE TABLE IF NOT EXISTS `continue_watching` (`subjectId` TEXT NOT NULL, `title` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `genre` TEXT, `subjectType` INTEGER NOT NULL, `lastSeason` INTEGER NOT NULL, `lastEpisode` INTEGER NOT NULL, `lastEpisodeTitle` TEXT, `lastPositionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `lastResolution` INTEGER NOT NULL, `totalEpisodes` INTEGER NOT NULL, `savedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`subjectId`))");
                continueWatchingDb.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                continueWatchingDb.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a52f7b01d7c8b6f35e0de7a26288735c')");
                return;
            case 3:
                P0.b_2 shortsDb = (P0.b_2) db;
                shortsDb.g("CREATE TABLE IF NOT EXISTS `saved_shorts` (`subjectId` TEXT NOT NULL, `title` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `genre` TEXT, `totalEpisodes` INTEGER NOT NULL, `lastEpisode` INTEGER NOT NULL, `lastPositionMs` INTEGER NOT NULL, `selectedResolution` INTEGER NOT NULL, `savedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`subjectId`))");
                shortsDb.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                shortsDb.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '581c94fcc80cf7f724ebe9a2fa8c27a5')");
                return;
            default:
                P0.b_2 statusDb = (P0.b_2) db;
                statusDb.g("CREATE TABLE IF NOT EXISTS `status_cache` (`id` TEXT NOT NULL, `uri` TEXT NOT NULL, `name` TEXT NOT NULL, `size` INTEGER NOT NULL, `type` TEXT NOT NULL, `lastModified` INTEGER NOT NULL, `thumbnailUri` TEXT, `instance` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                statusDb.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                statusDb.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6df6f571fc92089524ef26ab739aa254')");
                return;
        }
    }

    @Override
    public final void dropAllTables(O0.a_2 db) {
        // The table list in each branch must cover every table created in the same branch of
        // createAllTables. A table left out would survive a destructive migration with its old
        // layout.
        switch (this.dbIndex) {
            case 0:
                P0.b_2 musicDb = (P0.b_2) db;
                musicDb.g("DROP TABLE IF EXISTS `local_playlists`");
                musicDb.g("DROP TABLE IF EXISTS `local_playlist_songs`");
                musicDb.g("DROP TABLE IF EXISTS `downloaded_songs`");
                musicDb.g("DROP TABLE IF EXISTS `liked_songs`");
                musicDb.g("DROP TABLE IF EXISTS `stream_cache`");
                musicDb.g("DROP TABLE IF EXISTS `api_cache`");
                musicDb.g("DROP TABLE IF EXISTS `local_media`");
                // A null callback list is allowed and simply means there is nothing to notify.
                // Callbacks run only after every table is dropped, so they see the emptied
                // database.
                List musicCallbacks = MusicDatabase_Impl.getDropCallbacks((MusicDatabase_Impl) this.database);
                if (musicCallbacks != null) {
                    Iterator musicIterator = musicCallbacks.iterator();
                    while (musicIterator.hasNext()) {
                        ((y_2) musicIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            case 1:
                P0.b_2 downloadDb = (P0.b_2) db;
                downloadDb.g("DROP TABLE IF EXISTS `downloads`");
                List downloadCallbacks = DownloadDatabase_Impl.getDropCallbacks((DownloadDatabase_Impl) this.database);
                if (downloadCallbacks != null) {
                    Iterator downloadIterator = downloadCallbacks.iterator();
                    while (downloadIterator.hasNext()) {
                        ((y_2) downloadIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            case 2:
                P0.b_2 continueWatchingDb = (P0.b_2) db;
                continueWatchingDb.g("DROP TABLE IF EXISTS `continue_watching`");
                List continueWatchingCallbacks = ContinueWatchingDatabase_Impl.getDropCallbacks((ContinueWatchingDatabase_Impl) this.database);
                if (continueWatchingCallbacks != null) {
                    Iterator continueWatchingIterator = continueWatchingCallbacks.iterator();
                    while (continueWatchingIterator.hasNext()) {
                        ((y_2) continueWatchingIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            case 3:
                P0.b_2 shortsDb = (P0.b_2) db;
                shortsDb.g("DROP TABLE IF EXISTS `saved_shorts`");
                List shortsCallbacks = ShortsDatabase_Impl.getDropCallbacks((ShortsDatabase_Impl) this.database);
                if (shortsCallbacks != null) {
                    Iterator shortsIterator = shortsCallbacks.iterator();
                    while (shortsIterator.hasNext()) {
                        ((y_2) shortsIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
            default:
                P0.b_2 statusDb = (P0.b_2) db;
                statusDb.g("DROP TABLE IF EXISTS `status_cache`");
                List statusCallbacks = StatusDatabase_Impl.getDropCallbacks((StatusDatabase_Impl) this.database);
                if (statusCallbacks != null) {
                    Iterator statusIterator = statusCallbacks.iterator();
                    while (statusIterator.hasNext()) {
                        ((y_2) statusIterator.next()).onDestructiveMigration(db);
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onCreate(O0.a_2 db) {
        // No SQL runs here; tables already exist from createAllTables. This only forwards the
        // event to registered callbacks, in list order, and skips a null list.
        switch (this.dbIndex) {
            case 0:
                List musicCallbacks = MusicDatabase_Impl.getCreateCallbacks((MusicDatabase_Impl) this.database);
                if (musicCallbacks != null) {
                    Iterator musicIterator = musicCallbacks.iterator();
                    while (musicIterator.hasNext()) {
                        ((y_2) musicIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            case 1:
                List downloadCallbacks = DownloadDatabase_Impl.getCreateCallbacks((DownloadDatabase_Impl) this.database);
                if (downloadCallbacks != null) {
                    Iterator downloadIterator = downloadCallbacks.iterator();
                    while (downloadIterator.hasNext()) {
                        ((y_2) downloadIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            case 2:
                List continueWatchingCallbacks = ContinueWatchingDatabase_Impl.getCreateCallbacks((ContinueWatchingDatabase_Impl) this.database);
                if (continueWatchingCallbacks != null) {
                    Iterator continueWatchingIterator = continueWatchingCallbacks.iterator();
                    while (continueWatchingIterator.hasNext()) {
                        ((y_2) continueWatchingIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            case 3:
                List shortsCallbacks = ShortsDatabase_Impl.getCreateCallbacks((ShortsDatabase_Impl) this.database);
                if (shortsCallbacks != null) {
                    Iterator shortsIterator = shortsCallbacks.iterator();
                    while (shortsIterator.hasNext()) {
                        ((y_2) shortsIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
            default:
                List statusCallbacks = StatusDatabase_Impl.getCreateCallbacks((StatusDatabase_Impl) this.database);
                if (statusCallbacks != null) {
                    Iterator statusIterator = statusCallbacks.iterator();
                    while (statusIterator.hasNext()) {
                        ((y_2) statusIterator.next()).onCreate(db);
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onOpen(O0.a_2 db) {
        int i = this.dbIndex;
        // Read once so every branch casts the same reference.
        B_2 roomDatabase = this.database;
        switch (i) {
            case 0:
                P0.b_2 musicDb = (P0.b_2) db;
                // The database handle is attached before anything else, so the invalidation
                // tracker and user open callbacks below run against an already-attached database.
                MusicDatabase_Impl.setDatabase((MusicDatabase_Impl) roomDatabase, musicDb);
                musicDb.g("PRAGMA foreign_keys = ON");
                ((MusicDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List musicCallbacks = MusicDatabase_Impl.getOpenCallbacks((MusicDatabase_Impl) roomDatabase);
                if (musicCallbacks != null) {
                    Iterator musicIterator = musicCallbacks.iterator();
                    while (musicIterator.hasNext()) {
                        ((y_2) musicIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            case 1:
                P0.b_2 downloadDb = (P0.b_2) db;
                DownloadDatabase_Impl.setDatabase((DownloadDatabase_Impl) roomDatabase, downloadDb);
                ((DownloadDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List downloadCallbacks = DownloadDatabase_Impl.getOpenCallbacks((DownloadDatabase_Impl) roomDatabase);
                if (downloadCallbacks != null) {
                    Iterator downloadIterator = downloadCallbacks.iterator();
                    while (downloadIterator.hasNext()) {
                        ((y_2) downloadIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            case 2:
                P0.b_2 continueWatchingDb = (P0.b_2) db;
                ContinueWatchingDatabase_Impl.setDatabase((ContinueWatchingDatabase_Impl) roomDatabase, continueWatchingDb);
                ((ContinueWatchingDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List continueWatchingCallbacks = ContinueWatchingDatabase_Impl.getOpenCallbacks((ContinueWatchingDatabase_Impl) roomDatabase);
                if (continueWatchingCallbacks != null) {
                    Iterator continueWatchingIterator = continueWatchingCallbacks.iterator();
                    while (continueWatchingIterator.hasNext()) {
                        ((y_2) continueWatchingIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            case 3:
                P0.b_2 shortsDb = (P0.b_2) db;
                ShortsDatabase_Impl.setDatabase((ShortsDatabase_Impl) roomDatabase, shortsDb);
                ((ShortsDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List shortsCallbacks = ShortsDatabase_Impl.getOpenCallbacks((ShortsDatabase_Impl) roomDatabase);
                if (shortsCallbacks != null) {
                    Iterator shortsIterator = shortsCallbacks.iterator();
                    while (shortsIterator.hasNext()) {
                        ((y_2) shortsIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
            default:
                P0.b_2 statusDb = (P0.b_2) db;
                StatusDatabase_Impl.setDatabase((StatusDatabase_Impl) roomDatabase, statusDb);
                ((StatusDatabase_Impl) roomDatabase).internalInitInvalidationTracker(db);
                List statusCallbacks = StatusDatabase_Impl.getOpenCallbacks((StatusDatabase_Impl) roomDatabase);
                if (statusCallbacks != null) {
                    Iterator statusIterator = statusCallbacks.iterator();
                    while (statusIterator.hasNext()) {
                        ((y_2) statusIterator.next()).onOpen(db);
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPostMigrate(O0.a_2 db) {
        // No per-database work happens after migration. The postMigrate helpers above are empty
        // and are not called.
        int i = this.dbIndex;
    }

    @Override
    public final void onPreMigrate(O0.a_2 db) {
        // Every branch makes the same call. The switch only keeps the per-database shape used by
        // the other callbacks.
        switch (this.dbIndex) {
            case 0:
                android.support.v4.media.session.b_2.t(db);
                return;
            case 1:
                android.support.v4.media.session.b_2.t(db);
                return;
            case 2:
                android.support.v4.media.session.b_2.t(db);
                return;
            case 3:
                android.support.v4.media.session.b_2.t(db);
                return;
            default:
                android.support.v4.media.session.b_2.t(db);
                return;
        }
    }

    @Override
    public final D_2 onValidateSchema(O0.a_2 db) {
        // Each branch rebuilds the expected description of its tables and compares it with what is
        // read from the live database. The first mismatching table ends the check with a failed
        // result whose message shows both sides, and later tables are not examined.
        switch (this.dbIndex) {
            case 0:
                // The map capacity equals the table's column count, 6 here. Adding a column means
                // updating both this map and the CREATE statement.
                HashMap playlistsColumns = new HashMap(6);
                playlistsColumns.put("id", new M0.a_2(1, "id", "INTEGER", null, true, 1));
                playlistsColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                playlistsColumns.put("description", new M0.a_2(0, "description", "TEXT", null, true, 1));
                playlistsColumns.put("thumbnailUrl", new M0.a_2(0, "thumbnailUrl", "TEXT", null, true, 1));
                playlistsColumns.put("createdAt", new M0.a_2(0, "createdAt", "INTEGER", null, true, 1));
                // The boolean in each column entry follows the NOT NULL pattern of the CREATE
                // statement. ytmPlaylistId is declared without NOT NULL, so it is the one false
                // entry here. If either side is changed without the other, validation fails.
                playlistsColumns.put("ytmPlaylistId", new M0.a_2(0, "ytmPlaylistId", "TEXT", null, false, 1));
                M0.e_2 playlistsExpected = new M0.e_2("local_playlists", playlistsColumns, new HashSet(0), new HashSet(0));
                M0.e_2 playlistsFound = M0.e_2.a(db, "local_playlists");
                if (!playlistsExpected.equals(playlistsFound)) {
                    // The message names the table and the entity class it maps to, followed by the
                    // expected and found descriptions, so a failure points at a single table.
                    return new D_2(false, "local_playlists(com.albelia.app.data.cache.LocalPlaylist).\n Expected:\n" + playlistsExpected + "\n Found:\n" + playlistsFound);
                }
                HashMap playlistSongsColumns = new HashMap(10);
                playlistSongsColumns.put("id", new M0.a_2(1, "id", "INTEGER", null, true, 1));
                playlistSongsColumns.put("playlistId", new M0.a_2(0, "playlistId", "INTEGER", null, true, 1));
                playlistSongsColumns.put("videoId", new M0.a_2(0, "videoId", "TEXT", null, true, 1));
                playlistSongsColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                playlistSongsColumns.put("artistNames", new M0.a_2(0, "artistNames", "TEXT", null, true, 1));
                playlistSongsColumns.put("albumName", new M0.a_2(0, "albumName", "TEXT", null, true, 1));
                playlistSongsColumns.put("thumbnailUrl", new M0.a_2(0, "thumbnailUrl", "TEXT", null, true, 1));
                playlistSongsColumns.put("durationSeconds", new M0.a_2(0, "durationSeconds", "INTEGER", null, true, 1));
                playlistSongsColumns.put("sort_order", new M0.a_2(0, "sort_order", "INTEGER", null, true, 1));
                playlistSongsColumns.put("setVideoId", new M0.a_2(0, "setVideoId", "TEXT", null, false, 1));
                HashSet playlistSongsForeignKeys = new HashSet(1);
                // The action strings must match the CREATE clause, ON DELETE CASCADE and ON UPDATE
                // NO ACTION, together with the playlistId to id column pairing.
                playlistSongsForeignKeys.add(new M0.b_2("local_playlists", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
                HashSet playlistSongsIndices = new HashSet(1);
                // This must describe the same index as createAllTables: the same name, a single
                // playlistId column, ascending order, and the same false flag.
                playlistSongsIndices.add(new M0.d_2(Arrays.asList("playlistId"), "index_local_playlist_songs_playlistId", Arrays.asList("ASC"), false));
                M0.e_2 playlistSongsExpected = new M0.e_2("local_playlist_songs", playlistSongsColumns, playlistSongsForeignKeys, playlistSongsIndices);
                M0.e_2 playlistSongsFound = M0.e_2.a(db, "local_playlist_songs");
                if (!playlistSongsExpected.equals(playlistSongsFound)) {
                    return new D_2(false, "local_playlist_songs(com.albelia.app.data.cache.LocalPlaylistSong).\n Expected:\n" + playlistSongsExpected + "\n Found:\n" + playlistSongsFound);
                }
                HashMap downloadedSongsColumns = new HashMap(10);
                downloadedSongsColumns.put("videoId", new M0.a_2(1, "videoId", "TEXT", null, true, 1));
                downloadedSongsColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                downloadedSongsColumns.put("artistNames", new M0.a_2(0, "artistNames", "TEXT", null, true, 1));
                downloadedSongsColumns.put("albumName", new M0.a_2(0, "albumName", "TEXT", null, true, 1));
                downloadedSongsColumns.put("thumbnailUrl", new M0.a_2(0, "thumbnailUrl", "TEXT", null, true, 1));
                downloadedSongsColumns.put("localFilePath", new M0.a_2(0, "localFilePath", "TEXT", null, true, 1));
                downloadedSongsColumns.put("durationSeconds", new M0.a_2(0, "durationSeconds", "INTEGER", null, true, 1));
                downloadedSongsColumns.put("fileSizeBytes", new M0.a_2(0, "fileSizeBytes", "INTEGER", null, true, 1));
                downloadedSongsColumns.put("downloadedAt", new M0.a_2(0, "downloadedAt", "INTEGER", null, true, 1));
                downloadedSongsColumns.put("mimeType", new M0.a_2(0, "mimeType", "TEXT", null, true, 1));
                M0.e_2 downloadedSongsExpected = new M0.e_2("downloaded_songs", downloadedSongsColumns, new HashSet(0), new HashSet(0));
                M0.e_2 downloadedSongsFound = M0.e_2.a(db, "downloaded_songs");
                if (!downloadedSongsExpected.equals(downloadedSongsFound)) {
                    return new D_2(false, "downloaded_songs(com.albelia.app.data.cache.DownloadedSong).\n Expected:\n" + downloadedSongsExpected + "\n Found:\n" + downloadedSongsFound);
                }
                HashMap likedSongsColumns = new HashMap(10);
                likedSongsColumns.put("videoId", new M0.a_2(1, "videoId", "TEXT", null, true, 1));
                likedSongsColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                likedSongsColumns.put("artistNames", new M0.a_2(0, "artistNames", "TEXT", null, true, 1));
                likedSongsColumns.put("albumName", new M0.a_2(0, "albumName", "TEXT", null, true, 1));
                likedSongsColumns.put("thumbnailUrl", new M0.a_2(0, "thumbnailUrl", "TEXT", null, true, 1));
                likedSongsColumns.put("localFilePath", new M0.a_2(0, "localFilePath", "TEXT", null, false, 1));
                likedSongsColumns.put("duration", new M0.a_2(0, "duration", "TEXT", null, false, 1));
                likedSongsColumns.put("durationSeconds", new M0.a_2(0, "durationSeconds", "INTEGER", null, true, 1));
                likedSongsColumns.put("addedAt", new M0.a_2(0, "addedAt", "INTEGER", null, true, 1));
                likedSongsColumns.put("type", new M0.a_2(0, "type", "TEXT", null, true, 1));
                M0.e_2 likedSongsExpected = new M0.e_2("liked_songs", likedSongsColumns, new HashSet(0), new HashSet(0));
                M0.e_2 likedSongsFound = M0.e_2.a(db, "liked_songs");
                if (!likedSongsExpected.equals(likedSongsFound)) {
                    return new D_2(false, "liked_songs(com.albelia.app.data.cache.LikedSong).\n Expected:\n" + likedSongsExpected + "\n Found:\n" + likedSongsFound);
                }
                HashMap streamCacheColumns = new HashMap(5);
                streamCacheColumns.put("videoId", new M0.a_2(1, "videoId", "TEXT", null, true, 1));
                streamCacheColumns.put("streamUrl", new M0.a_2(0, "streamUrl", "TEXT", null, true, 1));
                streamCacheColumns.put("mimeType", new M0.a_2(0, "mimeType", "TEXT", null, false, 1));
                streamCacheColumns.put("cachedAt", new M0.a_2(0, "cachedAt", "INTEGER", null, true, 1));
                streamCacheColumns.put("ttlMs", new M0.a_2(0, "ttlMs", "INTEGER", null, true, 1));
                M0.e_2 streamCacheExpected = new M0.e_2("stream_cache", streamCacheColumns, new HashSet(0), new HashSet(0));
                M0.e_2 streamCacheFound = M0.e_2.a(db, "stream_cache");
                if (!streamCacheExpected.equals(streamCacheFound)) {
                    return new D_2(false, "stream_cache(com.albelia.app.data.cache.StreamCacheEntry).\n Expected:\n" + streamCacheExpected + "\n Found:\n" + streamCacheFound);
                }
                HashMap apiCacheColumns = new HashMap(5);
                apiCacheColumns.put("cacheKey", new M0.a_2(1, "cacheKey", "TEXT", null, true, 1));
                apiCacheColumns.put("type", new M0.a_2(0, "type", "TEXT", null, true, 1));
                apiCacheColumns.put("jsonPayload", new M0.a_2(0, "jsonPayload", "TEXT", null, true, 1));
                apiCacheColumns.put("cachedAt", new M0.a_2(0, "cachedAt", "INTEGER", null, true, 1));
                apiCacheColumns.put("ttlMs", new M0.a_2(0, "ttlMs", "INTEGER", null, true, 1));
                M0.e_2 apiCacheExpected = new M0.e_2("api_cache", apiCacheColumns, new HashSet(0), new HashSet(0));
                M0.e_2 apiCacheFound = M0.e_2.a(db, "api_cache");
                if (!apiCacheExpected.equals(apiCacheFound)) {
                    return new D_2(false, "api_cache(com.albelia.app.data.cache.ApiCacheEntry).\n Expected:\n" + apiCacheExpected + "\n Found:\n" + apiCacheFound);
                }
                HashMap localMediaColumns = new HashMap(11);
                localMediaColumns.put("id", new M0.a_2(1, "id", "TEXT", null, true, 1));
                localMediaColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                localMediaColumns.put("artistOrResolution", new M0.a_2(0, "artistOrResolution", "TEXT", null, true, 1));
                localMediaColumns.put("albumOrFolder", new M0.a_2(0, "albumOrFolder", "TEXT", null, true, 1));
                localMediaColumns.put("durationSeconds", new M0.a_2(0, "durationSeconds", "INTEGER", null, true, 1));
                localMediaColumns.put("isVideo", new M0.a_2(0, "isVideo", "INTEGER", null, true, 1));
                localMediaColumns.put("dateModified", new M0.a_2(0, "dateModified", "INTEGER", null, true, 1));
                localMediaColumns.put("dateAdded", new M0.a_2(0, "dateAdded", "INTEGER", null, true, 1));
                localMediaColumns.put("contentUri", new M0.a_2(0, "contentUri", "TEXT", null, true, 1));
                localMediaColumns.put("fileSize", new M0.a_2(0, "fileSize", "INTEGER", null, true, 1));
                localMediaColumns.put("mimeType", new M0.a_2(0, "mimeType", "TEXT", null, true, 1));
                M0.e_2 localMediaExpected = new M0.e_2("local_media", localMediaColumns, new HashSet(0), new HashSet(0));
                M0.e_2 localMediaFound = M0.e_2.a(db, "local_media");
                // The last table of the music schema decides the overall result. The check only
                // reports success once all seven tables have matched.
                return !localMediaExpected.equals(localMediaFound) ? new D_2(false, "local_media(com.albelia.app.data.cache.LocalMedia).\n Expected:\n" + localMediaExpected + "\n Found:\n" + localMediaFound) : new D_2(true, null);
            case 1:
                // This single table has 21 columns. errorMessage, workerId and completedAt are the
                // nullable ones, matching the CREATE statement.
                HashMap downloadsColumns = new HashMap(21);
                downloadsColumns.put("downloadId", new M0.a_2(1, "downloadId", "TEXT", null, true, 1));
                downloadsColumns.put("videoId", new M0.a_2(0, "videoId", "TEXT", null, true, 1));
                downloadsColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                downloadsColumns.put("artistNames", new M0.a_2(0, "artistNames", "TEXT", null, true, 1));
                downloadsColumns.put("thumbnailUrl", new M0.a_2(0, "thumbnailUrl", "TEXT", null, true, 1));
                downloadsColumns.put("url", new M0.a_2(0, "url", "TEXT", null, true, 1));
                downloadsColumns.put("audioUrl", new M0.a_2(0, "audioUrl", "TEXT", null, true, 1));
                downloadsColumns.put("filePath", new M0.a_2(0, "filePath", "TEXT", null, true, 1));
                downloadsColumns.put("fileType", new M0.a_2(0, "fileType", "TEXT", null, true, 1));
                downloadsColumns.put("mimeType", new M0.a_2(0, "mimeType", "TEXT", null, true, 1));
                downloadsColumns.put("resolution", new M0.a_2(0, "resolution", "TEXT", null, true, 1));
                downloadsColumns.put("needsMuxing", new M0.a_2(0, "needsMuxing", "INTEGER", null, true, 1));
                downloadsColumns.put("status", new M0.a_2(0, "status", "TEXT", null, true, 1));
                downloadsColumns.put("progress", new M0.a_2(0, "progress", "INTEGER", null, true, 1));
                downloadsColumns.put("downloadedBytes", new M0.a_2(0, "downloadedBytes", "INTEGER", null, true, 1));
                downloadsColumns.put("totalBytes", new M0.a_2(0, "totalBytes", "INTEGER", null, true, 1));
                downloadsColumns.put("errorMessage", new M0.a_2(0, "errorMessage", "TEXT", null, false, 1));
                downloadsColumns.put("retryCount", new M0.a_2(0, "retryCount", "INTEGER", null, true, 1));
                downloadsColumns.put("workerId", new M0.a_2(0, "workerId", "TEXT", null, false, 1));
                downloadsColumns.put("timestamp", new M0.a_2(0, "timestamp", "INTEGER", null, true, 1));
                downloadsColumns.put("completedAt", new M0.a_2(0, "completedAt", "INTEGER", null, false, 1));
                M0.e_2 downloadsExpected = new M0.e_2("downloads", downloadsColumns, new HashSet(0), new HashSet(0));
                M0.e_2 downloadsFound = M0.e_2.a(db, "downloads");
                return !downloadsExpected.equals(downloadsFound) ? new D_2(false, "downloads(com.albelia.app.data.download.DownloadTask).\n Expected:\n" + downloadsExpected + "\n Found:\n" + downloadsFound) : new D_2(true, null);
            case 2:
                // genre and lastEpisodeTitle are the only nullable columns, as in the CREATE
                // statement. The other 12 are NOT NULL.
                HashMap continueWatchingColumns = new HashMap(14);
                continueWatchingColumns.put("subjectId", new M0.a_2(1, "subjectId", "TEXT", null, true, 1));
                continueWatchingColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                continueWatchingColumns.put("coverUrl", new M0.a_2(0, "coverUrl", "TEXT", null, true, 1));
                continueWatchingColumns.put("genre", new M0.a_2(0, "genre", "TEXT", null, false, 1));
                continueWatchingColumns.put("subjectType", new M0.a_2(0, "subjectType", "INTEGER", null, true, 1));
                continueWatchingColumns.put("lastSeason", new M0.a_2(0, "lastSeason", "INTEGER", null, true, 1));
                continueWatchingColumns.put("lastEpisode", new M0.a_2(0, "lastEpisode", "INTEGER", null, true, 1));
                continueWatchingColumns.put("lastEpisodeTitle", new M0.a_2(0, "lastEpisodeTitle", "TEXT", null, false, 1));
                continueWatchingColumns.put("lastPositionMs", new M0.a_2(0, "lastPositionMs", "INTEGER", null, true, 1));
                continueWatchingColumns.put("durationMs", new M0.a_2(0, "durationMs", "INTEGER", null, true, 1));
                continueWatchingColumns.put("lastResolution", new M0.a_2(0, "lastResolution", "INTEGER", null, true, 1));
                continueWatchingColumns.put("totalEpisodes", new M0.a_2(0, "totalEpisodes", "INTEGER", null, true, 1));
                continueWatchingColumns.put("savedAt", new M0.a_2(0, "savedAt", "INTEGER", null, true, 1));
                continueWatchingColumns.put("updatedAt", new M0.a_2(0, "updatedAt", "INTEGER", null, true, 1));
                M0.e_2 continueWatchingExpected = new M0.e_2("continue_watching", continueWatchingColumns, new HashSet(0), new HashSet(0));
                M0.e_2 continueWatchingFound = M0.e_2.a(db, "continue_watching");
                return !continueWatchingExpected.equals(continueWatchingFound) ? new D_2(false, "continue_watching(com.albelia.app.data.local.ContinueWatchingEntry).\n Expected:\n" + continueWatchingExpected + "\n Found:\n" + continueWatchingFound) : new D_2(true, null);
            case 3:
                // genre is the only nullable column among these 10, as in the CREATE statement.
                HashMap savedShortsColumns = new HashMap(10);
                savedShortsColumns.put("subjectId", new M0.a_2(1, "subjectId", "TEXT", null, true, 1));
                savedShortsColumns.put("title", new M0.a_2(0, "title", "TEXT", null, true, 1));
                savedShortsColumns.put("coverUrl", new M0.a_2(0, "coverUrl", "TEXT", null, true, 1));
                savedShortsColumns.put("genre", new M0.a_2(0, "genre", "TEXT", null, false, 1));
                savedShortsColumns.put("totalEpisodes", new M0.a_2(0, "totalEpisodes", "INTEGER", null, true, 1));
                savedShortsColumns.put("lastEpisode", new M0.a_2(0, "lastEpisode", "INTEGER", null, true, 1));
                savedShortsColumns.put("lastPositionMs", new M0.a_2(0, "lastPositionMs", "INTEGER", null, true, 1));
                savedShortsColumns.put("selectedResolution", new M0.a_2(0, "selectedResolution", "INTEGER", null, true, 1));
                savedShortsColumns.put("savedAt", new M0.a_2(0, "savedAt", "INTEGER", null, true, 1));
                savedShortsColumns.put("updatedAt", new M0.a_2(0, "updatedAt", "INTEGER", null, true, 1));
                M0.e_2 savedShortsExpected = new M0.e_2("saved_shorts", savedShortsColumns, new HashSet(0), new HashSet(0));
                M0.e_2 savedShortsFound = M0.e_2.a(db, "saved_shorts");
                return !savedShortsExpected.equals(savedShortsFound) ? new D_2(false, "saved_shorts(com.albelia.app.data.local.SavedShort).\n Expected:\n" + savedShortsExpected + "\n Found:\n" + savedShortsFound) : new D_2(true, null);
            // Like createAllTables and dropAllTables, this default branch handles every index
            // outside 0 to 3.
            default:
                // thumbnailUri is the only nullable column among these 9, as in the CREATE
                // statement.
                HashMap statusCacheColumns = new HashMap(9);
                statusCacheColumns.put("id", new M0.a_2(1, "id", "TEXT", null, true, 1));
                statusCacheColumns.put("uri", new M0.a_2(0, "uri", "TEXT", null, true, 1));
                statusCacheColumns.put("name", new M0.a_2(0, "name", "TEXT", null, true, 1));
                statusCacheColumns.put("size", new M0.a_2(0, "size", "INTEGER", null, true, 1));
                statusCacheColumns.put("type", new M0.a_2(0, "type", "TEXT", null, true, 1));
                statusCacheColumns.put("lastModified", new M0.a_2(0, "lastModified", "INTEGER", null, true, 1));
                statusCacheColumns.put("thumbnailUri", new M0.a_2(0, "thumbnailUri", "TEXT", null, false, 1));
                statusCacheColumns.put("instance", new M0.a_2(0, "instance", "TEXT", null, true, 1));
                statusCacheColumns.put("cachedAt", new M0.a_2(0, "cachedAt", "INTEGER", null, true, 1));
                M0.e_2 statusCacheExpected = new M0.e_2("status_cache", statusCacheColumns, new HashSet(0), new HashSet(0));
                M0.e_2 statusCacheFound = M0.e_2.a(db, "status_cache");
                return !statusCacheExpected.equals(statusCacheFound) ? new D_2(false, "status_cache(com.albelia.app.data.local.StatusCacheEntity).\n Expected:\n" + statusCacheExpected + "\n Found:\n" + statusCacheFound) : new D_2(true, null);
        }
    }
}
