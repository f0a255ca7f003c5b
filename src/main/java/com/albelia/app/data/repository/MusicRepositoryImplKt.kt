package com.albelia.app.data.repository

import app.cache.LikedSong
import com.albelia.app.data.dto.AlbumData
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ThumbnailData

/**
 * MusicData → LikedSong dönüşümü.
 */
internal fun MusicData.toLikedSong(): LikedSong = LikedSong(
    videoId = videoId ?: "",
    title = title,
    artists = artists.joinToString(", ", transform = { it.name }),
    albumName = album?.name ?: "Unknown",
    thumbnailUrl = thumbnails?.lastOrNull()?.url ?: "",
    null,
    duration = duration,
    durationSeconds = durationSeconds ?: 0,
    System.currentTimeMillis(),
    type = type ?: "online"
)

/**
 * LikedSong → MusicData dönüşümü.
 */
internal fun LikedSong.toMusicData(): MusicData = MusicData(
    videoId = videoId,
    title = title,
    artists = if (artists.isBlank()) listOf(ArtistData("Unknown"))
    else artists.split(", ").map { ArtistData(it) },
    album = AlbumData(name = albumName),
    duration = duration,
    durationSeconds = durationSeconds,
    thumbnails = if (thumbnailUrl.isNotBlank()) listOf(ThumbnailData(thumbnailUrl, 0, 0)) else null,
    type = type
)
