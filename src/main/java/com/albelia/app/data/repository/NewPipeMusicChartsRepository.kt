package com.albelia.app.data.repository

import com.albelia.app.data.dto.MusicData

/** YouTube Music's charts through NewPipe. */
class NewPipeMusicChartsRepository {
    /** The top [limit] songs of the charts. */
    suspend fun getTrending(limit: Int): List<MusicData> = emptyList()
}
