package app.cache

/** The local playlists' DAO that [PlaylistSongDaoImpl] implements: the one `cache.LocalPlaylistDao`. */
typealias LocalPlaylistDao2 = cache.LocalPlaylistDao
