package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ThumbnailData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.playlist.PlaylistInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem

/** YouTube Music's charts through NewPipe: the top songs playlist. */
class NewPipeMusicChartsRepository {
    /** The top [limit] songs of the charts; empty when the charts can't be read. */
    suspend fun getTrending(limit: Int): List<MusicData> = withContext(Dispatchers.IO) {
        runCatching { PlaylistInfo.getInfo(ServiceList.YouTube, "https://www.youtube.com/playlist?list=$CHARTS_PLAYLIST_ID") }
            .onFailure { Log.w("NewPipeCharts", "Charts failed: ${it.message}") }.getOrNull()
            ?.relatedItems.orEmpty().filterIsInstance<StreamInfoItem>().take(limit).map { item ->
                MusicData(
                    videoId = item.url.substringAfter("v=").substringBefore('&'),
                    title = item.name,
                    artists = item.uploaderName?.split(", ")?.map { ArtistData(it) }.orEmpty(),
                    durationSeconds = item.duration.toInt().takeIf { it >= 0 },
                    duration = item.duration.takeIf { it >= 0 }?.let { "%d:%02d".format(it / 60, it % 60) },
                    thumbnails = item.thumbnails.map { ThumbnailData(it.url, it.width, it.height) },
                    type = "song"
                )
            }
    }

    companion object {
        /** The charts' top songs playlist. */
        const val CHARTS_PLAYLIST_ID = "PLmusic_charts_top_songs"
    }
}
