package feed

/** Defaults of the home feed's YouTube row. */
object HomeFeedDefaults {
    /** The country whose YouTube feed the home feed asks for. */
    fun feedKey(): String = "TZ"
}
