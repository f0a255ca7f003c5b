package com.albelia.app.service

/**
 * Represents a parsed deep-link target.
 */
sealed class DeepLinkTarget {
    /** A movie/series subject to navigate to. */
    data class Movie(val subjectId: String, val subjectType: Int) : DeepLinkTarget()

    /** A short video subject. */
    data class Short(val subjectId: String) : DeepLinkTarget()

    /** A music track. */
    data class Music(val videoId: String) : DeepLinkTarget()

    /** A YouTube-sourced video. */
    data class YoutubeVideo(val videoId: String) : DeepLinkTarget()

    /** The Coin Store screen. */
    data object CoinStore : DeepLinkTarget()

    /** Fallback: just go home. */
    data object Home : DeepLinkTarget()
}
