/*
 * Wraps a flow of cached liked songs so that each emitted list reaches collectors converted
 * element by element to MusicData, with nothing filtered.
 */
package com.albelia.app.data.repository

import app.cache.LikedSong
import com.albelia.app.data.dto.MusicData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Yerel beğenilen şarkıların MusicData listesine dönüştürülmüş akışı.
 */
internal class LikedSongsMusicFlow(
    private val source: Flow<List<LikedSong>>
) : Flow<List<MusicData>> {

    override suspend fun collect(collector: FlowCollector<List<MusicData>>) {
        // Each collect call subscribes to the source anew, so every collector gets its own
        // conversion.
        source.collect { songs ->
            collector.emit(songs.map { it.toMusicData() })
        }
    }
}
