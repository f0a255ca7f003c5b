/*
 * Writes cached and library entities into ten SQLite tables through Room, using one class for all
 * of them. An integer code fixed at construction chooses both the INSERT text and the matching
 * binder. Room's EntityInsertionAdapter compiles the text from createQuery and then calls bind
 * with each entity before running the insert, so both methods must pick the same table for a given
 * code. Every statement is INSERT OR REPLACE, so a row that clashes on a unique key is removed and
 * the new one is written in its place.
 */
package app.cache;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.data.cache.Album;
import app.data.cache.ContinueWatchingEntry;
import cache.StatusCacheEntity;

public final class MultiEntityInsertAdapter extends EntityInsertionAdapter {
    // Selects which table (and entity type) this adapter inserts into.
    public final int entityType;

    /** The superclass asks for the query text only when the statement is first used. */
    public MultiEntityInsertAdapter(RoomDatabase database, int entityType) {
        super(database);
        // This field is set before createQuery or bind can read it, since both run only when an
        // insert is made.
        this.entityType = entityType;
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Bind positions are 1-based and follow the column list of the query with the same code.
        // String fields passed to bindString without a null check are expected to be non-null;
        // only the fields checked below are written as SQL NULL.
        switch (this.entityType) {
            case 0:
                // The cast assumes an adapter with code 0 is only given ApiCacheEntry objects; any
                // other type throws ClassCastException here.
                ApiCacheEntry apiCacheEntry = (ApiCacheEntry) obj;
                statement.bindString(1, apiCacheEntry.cacheKey);
                statement.bindString(2, apiCacheEntry.type);
                statement.bindString(3, apiCacheEntry.jsonPayload);
                // The api_cache expiry delete (code 2 in the delete statement class) adds cachedAt
                // and ttlMs together to find stale rows.
                statement.bindLong(4, apiCacheEntry.cachedAt);
                statement.bindLong(5, apiCacheEntry.ttlMs);
                return;
            case 1:
                DownloadedSong downloadedSong = (DownloadedSong) obj;
                statement.bindString(1, downloadedSong.videoId);
                statement.bindString(2, downloadedSong.title);
                statement.bindString(3, downloadedSong.artistNames);
                statement.bindString(4, downloadedSong.albumName);
                statement.bindString(5, downloadedSong.thumbnailUrl);
                statement.bindString(6, downloadedSong.localFilePath);
                statement.bindLong(7, downloadedSong.durationSeconds);
                statement.bindLong(8, downloadedSong.fileSizeBytes);
                statement.bindLong(9, downloadedSong.downloadedAt);
                statement.bindString(10, downloadedSong.mimeType);
                return;
            case 2:
                LikedSong likedSong = (LikedSong) obj;
                statement.bindString(1, likedSong.videoId);
                statement.bindString(2, likedSong.title);
                statement.bindString(3, likedSong.artists);
                // The artists field goes into the artistNames column, which is third in the case 2
                // query.
                statement.bindString(4, likedSong.albumName);
                statement.bindString(5, likedSong.thumbnailUrl);
                // localFilePath and duration may be null, so they are bound as SQL NULL rather
                // than passed to bindString.
                String str = likedSong.localFilePath;
                if (str == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, str);
                }
                String str2 = likedSong.duration;
                if (str2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, str2);
                }
                statement.bindLong(8, likedSong.durationSeconds);
                statement.bindLong(9, likedSong.addedAt);
                statement.bindString(10, likedSong.type);
                return;
            case 3:
                LocalMedia localMediaEntry = (LocalMedia) obj;
                statement.bindString(1, localMediaEntry.id);
                statement.bindString(2, localMediaEntry.title);
                statement.bindString(3, localMediaEntry.artistOrResolution);
                statement.bindString(4, localMediaEntry.albumOrFolder);
                statement.bindLong(5, localMediaEntry.durationSeconds);
                // SQLite has no boolean type, so isVideo is stored as 1 or 0.
                statement.bindLong(6, localMediaEntry.isVideo ? 1L : 0L);
                statement.bindLong(7, localMediaEntry.dateModified);
                statement.bindLong(8, localMediaEntry.dateAdded);
                statement.bindString(9, localMediaEntry.contentUri);
                statement.bindLong(10, localMediaEntry.fileSize);
                statement.bindString(11, localMediaEntry.mimeType);
                return;
            case 4:
                LocalPlaylist playlistDetail = (LocalPlaylist) obj;
                // An id of 0 reaches the nullif in the case 4 query and is stored as NULL. Any
                // other id is written as given and replaces the row holding that key.
                statement.bindLong(1, playlistDetail.id);
                statement.bindString(2, playlistDetail.title);
                statement.bindString(3, playlistDetail.description);
                statement.bindString(4, playlistDetail.thumbnailUrl);
                statement.bindLong(5, playlistDetail.createdAt);
                // ytmPlaylistId is the only nullable field of this entity.
                String str3 = playlistDetail.ytmPlaylistId;
                if (str3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, str3);
                }
                return;
            case 5:
                LocalPlaylistSong localPlaylistSong = (LocalPlaylistSong) obj;
                // This id gets the same nullif handling as case 4, so an id of 0 becomes NULL.
                statement.bindLong(1, localPlaylistSong.id);
                statement.bindLong(2, localPlaylistSong.playlistId);
                statement.bindString(3, localPlaylistSong.videoId);
                statement.bindString(4, localPlaylistSong.title);
                statement.bindString(5, localPlaylistSong.artistNames);
                statement.bindString(6, localPlaylistSong.albumName);
                statement.bindString(7, localPlaylistSong.thumbnailUrl);
                statement.bindLong(8, localPlaylistSong.durationSeconds);
                // sortOrder fills sort_order, the ninth column, which the code 8 update statement
                // rewrites later by row id.
                statement.bindLong(9, localPlaylistSong.sortOrder);
                String str4 = localPlaylistSong.setVideoId;
                if (str4 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, str4);
                }
                return;
            case 6:
                StreamCacheEntry streamCacheEntry = (StreamCacheEntry) obj;
                statement.bindString(1, streamCacheEntry.videoId);
                statement.bindString(2, streamCacheEntry.streamUrl);
                // mimeType is optional for stream entries and is bound as NULL when absent.
                String str5 = streamCacheEntry.mimeType;
                if (str5 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, str5);
                }
                statement.bindLong(4, streamCacheEntry.cachedAt);
                statement.bindLong(5, streamCacheEntry.ttlMs);
                return;
            case 7:
                ContinueWatchingEntry continueWatchingEntry = (ContinueWatchingEntry) obj;
                statement.bindString(1, continueWatchingEntry.subjectId);
                statement.bindString(2, continueWatchingEntry.title);
                statement.bindString(3, continueWatchingEntry.coverUrl);
                // genre and lastEpisodeTitle are the nullable fields here; the other twelve of the
                // fourteen columns are bound directly.
                String str6 = continueWatchingEntry.genre;
                if (str6 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str6);
                }
                statement.bindLong(5, continueWatchingEntry.subjectType);
                statement.bindLong(6, continueWatchingEntry.lastSeason);
                statement.bindLong(7, continueWatchingEntry.lastEpisode);
                String str7 = continueWatchingEntry.lastEpisodeTitle;
                if (str7 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, str7);
                }
                statement.bindLong(9, continueWatchingEntry.lastPositionMs);
                statement.bindLong(10, continueWatchingEntry.durationMs);
                statement.bindLong(11, continueWatchingEntry.lastResolution);
                statement.bindLong(12, continueWatchingEntry.totalEpisodes);
                statement.bindLong(13, continueWatchingEntry.savedAt);
                statement.bindLong(14, continueWatchingEntry.updatedAt);
                return;
            case 8:
                // Album rows are written into saved_shorts, keyed by subjectId in the first
                // position.
                Album album = (Album) obj;
                statement.bindString(1, album.subjectId);
                statement.bindString(2, album.title);
                statement.bindString(3, album.coverUrl);
                String str8 = album.genre;
                if (str8 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, str8);
                }
                // Positions 5 to 8 follow the case 8 column order (totalEpisodes, lastEpisode,
                // lastPositionMs, selectedResolution), which differs from continue_watching.
                statement.bindLong(5, album.totalEpisodes);
                statement.bindLong(6, album.lastEpisode);
                statement.bindLong(7, album.lastPositionMs);
                statement.bindLong(8, album.selectedResolution);
                statement.bindLong(9, album.savedAt);
                statement.bindLong(10, album.updatedAt);
                return;
            default:
                // Every code outside 0 to 8 lands here and treats obj as a StatusCacheEntity.
                StatusCacheEntity statusCacheEntry = (StatusCacheEntity) obj;
                statement.bindString(1, statusCacheEntry.id);
                statement.bindString(2, statusCacheEntry.uri);
                statement.bindString(3, statusCacheEntry.name);
                statement.bindLong(4, statusCacheEntry.size);
                statement.bindString(5, statusCacheEntry.type);
                statement.bindLong(6, statusCacheEntry.lastModified);
                // thumbnailUri may be null and is bound as SQL NULL in that case.
                String str9 = statusCacheEntry.thumbnailUri;
                if (str9 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, str9);
                }
                // Rows can later be removed per instance value by the code 22 delete statement,
                // and by age through cachedAt with code 23.
                statement.bindString(8, statusCacheEntry.instance);
                statement.bindLong(9, statusCacheEntry.cachedAt);
                return;
        }
    }

    @Override
    public final String createQuery() {
        // The codes must match those in bind: each text lists its columns in the exact order in
        // which bind fills positions 1, 2 and onward.
        switch (this.entityType) {
            case 0:
                return "INSERT OR REPLACE INTO `api_cache` (`cacheKey`,`type`,`jsonPayload`,`cachedAt`,`ttlMs`) VALUES (?,?,?,?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `downloaded_songs` (`videoId`,`title`,`artistNames`,`albumName`,`thumbnailUrl`,`localFilePath`,`durationSeconds`,`fileSizeBytes`,`downloadedAt`,`mimeType`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            case 2:
                return "INSERT OR REPLACE INTO `liked_songs` (`videoId`,`title`,`artistNames`,`albumName`,`thumbnailUrl`,`localFilePath`,`duration`,`durationSeconds`,`addedAt`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            case 3:
                return "INSERT OR REPLACE INTO `local_media` (`id`,`title`,`artistOrResolution`,`albumOrFolder`,`durationSeconds`,`isVideo`,`dateModified`,`dateAdded`,`contentUri`,`fileSize`,`mimeType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            case 4:
                // nullif(?, 0) yields NULL when the bound id is 0 and yields the id itself
                // otherwise.
                return "INSERT OR REPLACE INTO `local_playlists` (`id`,`title`,`description`,`thumbnailUrl`,`createdAt`,`ytmPlaylistId`) VALUES (nullif(?, 0),?,?,?,?,?)";
            case 5:
                return "INSERT OR REPLACE INTO `local_playlist_songs` (`id`,`playlistId`,`videoId`,`title`,`artistNames`,`albumName`,`thumbnailUrl`,`durationSeconds`,`sort_order`,`setVideoId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            case 6:
                return "INSERT OR REPLACE INTO `stream_cache` (`videoId`,`streamUrl`,`mimeType`,`cachedAt`,`ttlMs`) VALUES (?,?,?,?,?)";
            case 7:
                return "INSERT OR REPLACE INTO `continue_watching` (`subjectId`,`title`,`coverUrl`,`genre`,`subjectType`,`lastSeason`,`lastEpisode`,`lastEpisodeTitle`,`lastPositionMs`,`durationMs`,`lastResolution`,`totalEpisodes`,`savedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 8:
                return "INSERT OR REPLACE INTO `saved_shorts` (`subjectId`,`title`,`coverUrl`,`genre`,`totalEpisodes`,`lastEpisode`,`lastPositionMs`,`selectedResolution`,`savedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            default:
                // Default covers every code from 9 upward and all negatives, matching the default
                // branch in bind.
                return "INSERT OR REPLACE INTO `status_cache` (`id`,`uri`,`name`,`size`,`type`,`lastModified`,`thumbnailUri`,`instance`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?)";
        }
    }
}
