package catalog

/** A status file's kind; stored in the status cache under its name. */
enum class MediaType { IMAGE, VIDEO }
