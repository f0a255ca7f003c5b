/*
 * Defines every navigation destination as a route pattern plus, for parameterised screens, a
 * builder that fills that pattern. Each object's route string is the pattern with placeholders in
 * braces. Its createRoute function produces the concrete string to navigate to. Builders for
 * optional query arguments leave the query out when the value is absent, so the pattern's declared
 * defaults apply. Some builders percent-encode their values and others insert them as given, so a
 * value containing "/", "?" or "&" only survives in the encoding builders.
 */
package com.albelia.app.presentation.navigation

import android.net.Uri
import java.net.URLEncoder

/**
 * route holds the pattern, with placeholders in braces where a destination takes arguments.
 */
sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object Home : Screen("home")
    data object LiveEvents : Screen("live-events")
    data object Music : Screen("music")

    data object Search : Screen("search")
    data object Settings : Screen("settings")
    data object NotificationManager : Screen("notification-manager")
    data object WatchHistory : Screen("watch-history")
    data object Favorites : Screen("favorites")
    data object AiUsage : Screen("ai-usage")
    data object AiChat : Screen("ai-chat?conversationId={conversationId}&messageId={messageId}") {
        /**
         * The branches are checked in order, so a messageId without a conversationId is dropped.
         * For example, createRoute(5, 9) gives "ai-chat?conversationId=5&messageId=9", and
         * createRoute(null, 9) gives plain "ai-chat".
         */
        fun createRoute(conversationId: Int? = null, messageId: Int? = null) = when {
            conversationId != null && messageId != null -> "ai-chat?conversationId=$conversationId&messageId=$messageId"
            conversationId != null -> "ai-chat?conversationId=$conversationId"
            else -> "ai-chat"
        }
    }
    data object AppLibrary : Screen("app-library")
    data object Passcode : Screen("passcode")
    data object PasscodeDetails : Screen("passcode-details")
    data object CoinStore : Screen("coin-store")
    data object MyStuff : Screen("my-stuff")


    // IPTV
    data object Channels : Screen("channels/{categoryId}/{categoryName}") {
        /**
         * categoryName is percent-encoded into its path segment, so a name with "/" or "?" still
         * matches the pattern.
         */
        fun createRoute(categoryId: Int, categoryName: String) = "channels/$categoryId/${Uri.encode(categoryName)}"
    }
    data object ChannelDetail : Screen("channel/{channelId}") {
        fun createRoute(channelId: Int) = "channel/$channelId"
    }
    data object Player : Screen("player/{channelId}/{sourceId}") {
        fun createRoute(channelId: Int, sourceId: Int) = "player/$channelId/$sourceId"
    }
    data object EventDetail : Screen("event/{eventId}") {
        fun createRoute(eventId: Int) = "event/$eventId"
    }

    // Payment
    data object OfflinePayment : Screen("offline-payment/{methodId}/{planId}") {
        /**
         * methodId is an Int and planId a Long, each written in decimal into its own path segment.
         */
        fun createRoute(methodId: Int, planId: Long) = "offline-payment/$methodId/$planId"
    }
    data object Payments : Screen("payments?planId={planId}") {
        /**
         * A null planId yields the bare "payments" route with no query string.
         */
        fun createRoute(planId: Long? = null) = if (planId != null) "payments?planId=$planId" else "payments"
    }

    // Movies
    data object Movies : Screen("movies")
    data object Radio : Screen("radio")
    data object RadioSearch : Screen("radio-search")
    data object WhatsAppStatus : Screen("whatsapp-status")
    data object WhatsAppSettings : Screen("whatsapp-settings")
    data object MoviesShorts : Screen("movies-shorts")
    data object ShortsPlayer : Screen("shorts-player/{subjectId}?episode={episode}&resumePosition={resumePosition}") {
        /**
         * Both query values are always written, even at their defaults. For example,
         * createRoute("abc") gives "shorts-player/abc?episode=1&resumePosition=0".
         */
        fun createRoute(subjectId: String, episode: Int = 1, resumePosition: Long = 0L) =
            "shorts-player/$subjectId?episode=$episode&resumePosition=$resumePosition"
    }
    data object MovieSearch : Screen("movie-search")
    data object MovieFilter : Screen("movie-filter/{tabId}?filterType={filterType}") {
        /**
         * A null or blank filterType omits the query entirely. Otherwise the value is form-encoded
         * as UTF-8, so "a b&c" becomes "?filterType=a+b%26c".
         */
        fun createRoute(tabId: String, filterType: String? = null) =
            "movie-filter/$tabId" + (filterType?.takeIf { it.isNotBlank() }?.let { "?filterType=${URLEncoder.encode(it, "UTF-8")}" } ?: "")
    }
    data object MovieGenreTop : Screen("movie-genre-top/{genreType}?title={title}") {
        /**
         * The title query is appended even when empty, giving "movie-genre-top/x?title=". Both
         * values go through Uri.encode, so a "/" in genreType becomes "%2F" and stays one segment.
         */
        fun createRoute(genreType: String, title: String = "") =
            "movie-genre-top/${Uri.encode(genreType)}?title=${Uri.encode(title)}"
    }
    data object MovieRanking : Screen("movie-ranking/{tabId}?categoryType={categoryType}") {
        /**
         * categoryType is always appended, so the default "" produces a trailing "?categoryType=".
         * tabId is inserted without encoding.
         */
        fun createRoute(tabId: String, categoryType: String = "") =
            "movie-ranking/$tabId?categoryType=${URLEncoder.encode(categoryType, "UTF-8")}"
    }
    data object MovieDetail : Screen("movie/{subjectId}") {
        fun createRoute(subjectId: String) = "movie/$subjectId"
    }
    data object SeriesDetail : Screen("series/{subjectId}") {
        fun createRoute(subjectId: String) = "series/$subjectId"
    }

    // Music
    data object MusicSearch : Screen("music-search")
    data object MusicPlayer : Screen("music-player/{videoId}") {
        fun createRoute(videoId: String) = "music-player/$videoId"
    }
    data object MusicVideoPlayer : Screen("music-video-player")
    data object MusicGenreBrowse : Screen("music-genre-browse/{browseId}/{title}") {
        /**
         * Both segments are passed through Uri.encode, so a "/" in the title becomes "%2F" and the
         * route keeps exactly two arguments.
         */
        fun createRoute(browseId: String, title: String) =
            "music-genre-browse/${Uri.encode(browseId)}/${Uri.encode(title)}"
    }
    data object MusicAuth : Screen("music-auth")
    data object MusicHistory : Screen("music-history")
    data object MusicDownloads : Screen("music-downloads")
    data object MusicKeepListening : Screen("music-keep-listening")
    data object MusicAlbum : Screen("music-album/{browseId}") {
        fun createRoute(browseId: String) = "music-album/$browseId"
    }
    data object MusicArtist : Screen("music-artist/{browseId}") {
        fun createRoute(browseId: String) = "music-artist/$browseId"
    }
    data object MusicCharts : Screen("music-charts")

    data object MusicPlaylistBrowse : Screen("music-playlist-browse/{playlistId}/{title}") {
        fun createRoute(playlistId: String, title: String) =
            "music-playlist-browse/${Uri.encode(playlistId)}/${Uri.encode(title)}"
    }

    // YouTube
    data object YoutubeHome : Screen("youtube-home?topic={topic}") {
        /**
         * A blank topic is treated like null and drops the query. A non-blank topic is inserted as
         * given, without encoding.
         */
        fun createRoute(topic: String? = null) =
            topic?.takeIf { it.isNotBlank() }?.let { "youtube-home?topic=$it" } ?: "youtube-home"
    }
    data object YoutubeShorts : Screen("youtube-shorts?seedId={seedId}") {
        /**
         * Only null drops the query here; an empty seedId still yields "youtube-shorts?seedId=".
         * Any value is form-encoded as UTF-8.
         */
        fun createRoute(seedId: String? = null) =
            if (seedId != null) "youtube-shorts?seedId=${URLEncoder.encode(seedId, "UTF-8")}" else "youtube-shorts"
    }
    data object YoutubeSearch : Screen("youtube-search")
    data object YoutubeSettings : Screen("youtube-settings")
    data object YoutubePlayer : Screen("youtube-player/{videoId}?autoDownload={autoDownload}") {
        /**
         * The Boolean is written as the literal text "true" or "false" in the query.
         */
        fun createRoute(videoId: String, autoDownload: Boolean = false) = "youtube-player/$videoId?autoDownload=$autoDownload"
    }
    data object YoutubePlaylist : Screen("youtube-playlist/{playlistId}/{playlistName}") {
        /**
         * Both segments are form-encoded as UTF-8, so a "/" becomes "%2F" and a space becomes "+".
         */
        fun createRoute(playlistId: String, playlistName: String) =
            "youtube-playlist/${java.net.URLEncoder.encode(playlistId, "UTF-8")}/${java.net.URLEncoder.encode(playlistName, "UTF-8")}"
    }
    data object LocalPlaylistDetail : Screen("local-playlist-detail/{playlistId}") {
        fun createRoute(playlistId: Long) = "local-playlist-detail/$playlistId"
    }
    data object YoutubeChannel : Screen("youtube-channel/{channelId}") {
        /**
         * channelId is form-encoded as UTF-8 before being placed in its single path segment.
         */
        fun createRoute(channelId: String) =
            "youtube-channel/${java.net.URLEncoder.encode(channelId, "UTF-8")}"
    }

    // ReelsShort
    data object MyShortsList : Screen("my-shorts-list")
    data object ReelsPlayer : Screen("reels-player/{postId}") { fun createRoute(postId: String) = "reels-player/$postId" }
    /**
     * staffId is passed through Uri.encode, so reserved characters in it cannot split the path.
     */
    data object StaffDetail : Screen("staff-detail/{staffId}") { fun createRoute(staffId: String) = "staff-detail/${Uri.encode(staffId)}" }
    data object WebViewPlayer : Screen("webview-player?url={url}") {
        /**
         * The whole URL is form-encoded so its own "?", "&" and "=" characters stay inside the
         * single url argument, instead of being read as extra query parameters of this route.
         */
        fun createRoute(url: String) = "webview-player?url=${java.net.URLEncoder.encode(url, "UTF-8")}"
    }
    data object XtreamServers : Screen("xtream-servers")
}
