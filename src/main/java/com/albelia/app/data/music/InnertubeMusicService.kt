package com.albelia.app.data.music

import models.LocaleSettings
import app.innertube.models.MusicArtistPage
import models.MusicItem
import models.MusicPlaylist
import app.innertube.models.MusicPlaylistItem
import models.MusicSong
import com.albelia.app.data.dto.AlbumData
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ThumbnailData
import client.ClientConfig
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class InnertubeMusicService @Inject constructor() {

    init {
        // Runs once per process because the class is a singleton; falls back to "en"/"US" when the
        // device locale leaves language or country empty.
        val language = Locale.getDefault().language.ifEmpty { "en" }
        val country = Locale.getDefault().country.ifEmpty { "US" }
        // Overwrites the shared client locale, so every later request made through ClientConfig
        // uses these gl/hl values.
        ClientConfig.context.locale = LocaleSettings(gl = country, hl = language)
    }

    private fun toMusicData(item: MusicItem): MusicData? {
        // Items of any other type map to null rather than throwing, so callers must drop nulls.
        return when (item) {
            is MusicSong -> fromSong(item)
            is MusicArtistPage -> fromAlbum(item)
            is MusicPlaylist -> fromPlaylist(item)
            is MusicPlaylistItem -> MusicData(
                id = item.browseId,
                title = item.title,
                thumbnails = item.thumbnailUrl?.let { listOf(ThumbnailData(it, 480, 360)) },
                entityType = "artist"
            )
            else -> null
        }
    }

    fun fromSong(item: MusicSong): MusicData? {
        // A song without a video id cannot be played, so it yields no entry.
        if (item.videoId.isBlank()) return null
        return MusicData(
            videoId = item.videoId,
            artists = item.artists.map { ArtistData(it.name, it.id) },
            album = item.album?.let { AlbumData(it.name, it.id) },
            // m:ss, whole hours are dropped
            duration = item.duration?.let { s -> "%d:%02d".format(s % 3600 / 60, s % 60) },
            durationSeconds = item.duration,
            thumbnails = listOf(ThumbnailData(item.thumbnailUrl, 480, 360)),
            isExplicit = item.isExplicit,
            title = item.title,
            entityType = "online"
        )
    }

    /**
     * MusicArtistPage items are mapped with entity type "album"; a null artist list becomes empty.
     */
    private fun fromAlbum(album: MusicArtistPage): MusicData {
        return MusicData(
            id = album.browseId,
            playlistId = album.playlistId,
            title = album.title,
            artists = album.artists?.map { ArtistData(it.name, it.id) } ?: emptyList(),
            year = album.year?.toString(),
            thumbnails = listOf(ThumbnailData(url = album.thumbnailUrl, width = 480, height = 360)),
            isExplicit = album.isExplicit,
            entityType = "album"
        )
    }

    private fun fromPlaylist(playlist: MusicPlaylist): MusicData {
        return MusicData(
            playlistId = playlist.playlistId,
            title = playlist.title,
            artists = playlist.author?.let { listOf(ArtistData(it.name, it.id)) } ?: emptyList(),
            thumbnails = listOf(ThumbnailData(url = playlist.thumbnailUrl, width = 480, height = 360)),
            entityType = "playlist"
        )
    }
}
