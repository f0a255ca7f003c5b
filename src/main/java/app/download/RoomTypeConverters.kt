package app.download

/** The `downloads` table's enum columns, stored by constant name. */
object RoomTypeConverters {
    fun fromDownloadStatus(status: DownloadStatus): String = status.name

    fun toDownloadStatus(value: String): DownloadStatus = DownloadStatus.valueOf(value)

    fun fromFileType(type: DownloadFileType): String = type.name
}
