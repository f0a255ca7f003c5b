/*
 * Records and lists downloaded songs; DownloadedSongDao2 implements both against downloaded_songs.
 */
package app.cache

/** The downloaded songs (table downloaded_songs): the download worker records each finished song. */
interface DownloadedSongDao {
    suspend fun insert(song: DownloadedSong)
    suspend fun getAll(): List<DownloadedSong>
}
