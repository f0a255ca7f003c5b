/*
 * Registers the app's screens on the navigation graph: appRoutes wires the top-level pages and
 * then hands the same NavHostController to the movie, live TV, music and other area builders,
 * which add their own routes. Each screen gets lambdas that navigate or pop on that shared
 * controller, and arguments come back out of the back stack entry with a fallback when absent. In
 * the movies area a shared openSubject lambda picks the destination from a title's subject type,
 * and navigateIfShown checks that a route pattern is registered before navigating. Music browse
 * pages share one MusicBrowseNav value, so every page opens albums, artists and players the same
 * way.
 */
package com.albelia.app.presentation.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.composable
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.albelia.app.presentation.channels.ChannelDetailScreen
import com.albelia.app.presentation.channels.ChannelsScreen
import com.albelia.app.presentation.events.EventDetailScreen
import com.albelia.app.presentation.events.LiveEventsScreen
import com.albelia.app.presentation.ai.aiRoutes
import com.albelia.app.presentation.home.HomeScreen
import com.albelia.app.presentation.player.PlayerScreen
import com.albelia.app.presentation.player.WebViewPlayerScreen
import com.albelia.app.presentation.movie.GenreTopScreen
import com.albelia.app.presentation.movie.MovieFilterScreen
import com.albelia.app.presentation.movie.MovieHomeScreen
import com.albelia.app.presentation.movie.RankingScreen
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.presentation.movie.MyShortsListScreen
import com.albelia.app.presentation.movie.StaffDetailScreen
import com.albelia.app.presentation.movie.WatchHistoryScreen
import com.albelia.app.presentation.music.LocalPlaylistDetailScreen
import com.albelia.app.presentation.music.MusicAuthScreen
import com.albelia.app.presentation.music.MusicDownloadsScreen
import com.albelia.app.presentation.music.MusicLibraryLinks
import com.albelia.app.presentation.music.MusicLibraryScreen
import com.albelia.app.presentation.music.MusicAlbumScreen
import com.albelia.app.presentation.music.MusicArtistScreen
import com.albelia.app.presentation.music.MusicBrowseNav
import com.albelia.app.presentation.music.MusicChartsScreen
import com.albelia.app.presentation.music.MusicGenreBrowseScreen
import com.albelia.app.presentation.music.MusicKeepListeningScreen
import com.albelia.app.presentation.music.MusicPlaylistBrowseScreen
import com.albelia.app.presentation.music.MusicPlayerScreen
import com.albelia.app.presentation.music.MusicScreen
import com.albelia.app.presentation.music.MusicSearchScreen
import com.albelia.app.presentation.music.MusicVideoPlayerScreen
import com.albelia.app.presentation.movie.SeriesDetailScreen
import com.albelia.app.presentation.movie.MovieSearchScreen
import com.albelia.app.presentation.reels.ReelsPlayerScreen
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.first
import com.albelia.app.presentation.movie.MovieHomeViewModel
import com.albelia.app.presentation.search.SearchScreen
import com.albelia.app.presentation.xtream.XtreamScreen
import com.albelia.app.presentation.youtube.youtubeRoutes
import com.albelia.app.presentation.passcode.PasscodeScreen
import com.albelia.app.presentation.payments.paymentRoutes
import com.albelia.app.presentation.radio.RadioScreen
import com.albelia.app.presentation.radio.RadioSearchScreen
import com.albelia.app.presentation.settings.NotificationManagerScreen
import com.albelia.app.presentation.settings.SettingsScreen
import com.albelia.app.presentation.splash.SplashScreen
import com.albelia.app.presentation.whatsapp.StatusScreen
import com.albelia.app.notifications.WhatsAppSettingsScreen
import passcode.PasscodeDetailsScreen
import payments.Piece
import payments.ScreenLambdaWrapper
import com.albelia.app.presentation.movie.ShortsPlayerViewModel

/**
 * The routes NavGraph registers. Splash leaves for Home once [splashDone] is true and is popped,
 * so Back from Home leaves the app.
 */
fun NavGraphBuilder.appRoutes(navController: NavHostController, splashDone: Boolean) {
    // Splash is the start destination set in NavGraph; the screen receives splashDone as ready and
    // calls onSplashDone when it is finished.
    composable(Screen.Splash.route) {
        SplashScreen(
            ready = splashDone,
            onSplashDone = {
                navController.navigate(Screen.Home.route) {
                    // Inclusive popUpTo removes the Splash entry itself, so Home becomes the
                    // bottom of the back stack.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            },
        )
    }
    // Besides the fixed links, onNavigate passes any route string straight to the controller, so
    // Home can open destinations registered by any area builder below.
    composable(Screen.Home.route) {
        HomeScreen(
            onOpenPasscode = { navController.navigate(Screen.Passcode.route) },
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
            onOpenMovies = { navController.navigate(Screen.Movies.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) },
            onNavigate = { route -> navController.navigate(route) },
        )
    }
    // Payments.createRoute is called with no arguments here; the payment routes themselves are
    // added by paymentRoutes at the end.
    composable(Screen.Passcode.route) {
        PasscodeScreen(
            onBack = { navController.popBackStack() },
            onOpenDetails = { navController.navigate(Screen.PasscodeDetails.route) },
            onOpenPayments = { navController.navigate(Screen.Payments.createRoute()) },
        )
    }
    // Entering the passcode from the details page pushes a new Passcode entry on top instead of
    // popping back to the existing one.
    composable(Screen.PasscodeDetails.route) {
        PasscodeDetailsScreen(
            onBack = { navController.popBackStack() },
            onEnterPasscode = { navController.navigate(Screen.Passcode.route) },
        )
    }
    // The Radio entry must stay on the back stack while search is open, because RadioSearch looks
    // it up by route.
    composable(Screen.Radio.route) {
        RadioScreen(
            onBack = { navController.popBackStack() },
            onOpenSearch = { navController.navigate(Screen.RadioSearch.route) },
        )
    }
    // Search shares the radio screen's view model (opened from it), so a station played here
    // plays in the radio screen's player.
    composable(Screen.RadioSearch.route) {
        // getBackStackEntry throws IllegalArgumentException when no Radio entry is on the back
        // stack, so this route is only reachable from the radio screen; the view model is scoped
        // to that entry and outlives the search page.
        RadioSearchScreen(
            onBack = { navController.popBackStack() },
            viewModel = hiltViewModel(navController.getBackStackEntry(Screen.Radio.route)),
        )
    }
    // Both sub-pages are pushed on top of Settings, so their Back returns here.
    composable(Screen.Settings.route) {
        SettingsScreen(
            onBack = { navController.popBackStack() },
            onOpenNotifications = { navController.navigate(Screen.NotificationManager.route) },
            onOpenStatusSettings = { navController.navigate(Screen.WhatsAppSettings.route) },
        )
    }
    composable(Screen.NotificationManager.route) {
        NotificationManagerScreen(onBack = { navController.popBackStack() })
    }
    // AI routes are added by their own builder with the same controller.
    aiRoutes(navController)
    // The library screen gets the controller itself instead of callbacks and navigates on its own;
    // NavGraph's bottom bar also opens this route.
    composable(Screen.AppLibrary.route) { AppLibraryScreen(navController) }
    // WhatsApp status saver
    composable(Screen.WhatsAppStatus.route) {
        StatusScreen(
            onBack = { navController.popBackStack() },
            onOpenSettings = { navController.navigate(Screen.WhatsAppSettings.route) },
        )
    }
    // Settings and statuses can open each other, so the two pages may alternate on the back stack.
    composable(Screen.WhatsAppSettings.route) {
        // launchSingleTop only reuses the status screen when it is already the top entry; opened
        // from here, with settings on top, a new status entry is still pushed.
        WhatsAppSettingsScreen(
            onBack = { navController.popBackStack() },
            onOpenStatuses = { navController.navigate(Screen.WhatsAppStatus.route) { launchSingleTop = true } },
        )
    }
    // Area builders run after the top-level routes; each adds its own composable destinations to
    // the same graph.
    movieRoutes(navController)
    liveTvRoutes(navController)
    youtubeRoutes(navController)
    musicRoutes(navController)
    paymentRoutes(navController)
}

/** The movies area's routes: movie home, browse, search, series and shorts players, reels, staff, history. */
fun NavGraphBuilder.movieRoutes(navController: NavHostController) {
    // A title opens by its subject type: a short drama (7, a portrait series) in the short-drama player, where its
    // locked episodes stay refused; a movie (1) under the movie route; any other in the series detail.
    val openSubject: (MovieSubject) -> Unit = { subject ->
        val id = subject.subjectId.orEmpty()
        when (subject.subjectType) {
            // Example: a subject with type 7 and id "42" goes to ShortsPlayer.createRoute("42"),
            // and only if the ShortsPlayer pattern is found in the graph; a null subjectId becomes
            // an empty id here.
            7 -> navController.navigateIfShown(Screen.ShortsPlayer.route, Screen.ShortsPlayer.createRoute(id))
            // Movies navigate without a check because the MovieDetail route is registered below in
            // this same function.
            1 -> navController.navigate(Screen.MovieDetail.createRoute(id))
            else -> navController.navigateIfShown(Screen.SeriesDetail.route, Screen.SeriesDetail.createRoute(id))
        }
    }
    // The short-dramas route is the movie home opened on its short-dramas tab.
    listOf(Screen.Movies.route, Screen.MoviesShorts.route).forEach { route -> composable(route) {
        // The view model is scoped to this back stack entry and the same instance is passed to the
        // screen, so the tab jump below acts on the state the screen shows.
        val home: MovieHomeViewModel = hiltViewModel()
        // Only the short-dramas route runs this effect; keyed on Unit it runs once per entry,
        // waits for the first state with tabs present and loading finished, and then calls
        // jumpToTabContaining with "Short". If that state never comes, the coroutine stays
        // suspended until the entry leaves composition.
        if (route == Screen.MoviesShorts.route) LaunchedEffect(Unit) { home.uiState.first { it.tabs.isNotEmpty() && !it.isLoading }; home.jumpToTabContaining("Short") }
        MovieHomeScreen(
            onBack = { navController.popBackStack() },
            onOpenSubject = openSubject,
            onOpenContinueWatching = { id -> navController.navigateIfShown(Screen.SeriesDetail.route, Screen.SeriesDetail.createRoute(id)) },
            onOpenShort = { id -> navController.navigateIfShown(Screen.ShortsPlayer.route, Screen.ShortsPlayer.createRoute(id)) },
            onSearch = { navController.navigate(Screen.MovieSearch.route) },
            onOpenMyShorts = { navController.navigate(Screen.MyShortsList.route) },
            onOpenWatchHistory = { navController.navigate(Screen.WatchHistory.route) },
            onOpenFilter = { tabId -> navController.navigate(Screen.MovieFilter.createRoute(tabId)) },
            onOpenRanking = { tabId -> navController.navigate(Screen.MovieRanking.createRoute(tabId)) },
            onOpenGenreTop = { genre -> navController.navigate(Screen.MovieGenreTop.createRoute(genre, "Top $genre")) },
            onOpenReel = { id -> navController.navigate(Screen.ReelsPlayer.createRoute(id)) },
            viewModel = home,
        )
    } }
    // Series and movies share SeriesDetailScreen; both patterns carry the subjectId argument read
    // here, and subject links from the detail go back through openSubject.
    listOf(Screen.SeriesDetail.route, Screen.MovieDetail.route).forEach { route ->
        composable(route) { entry ->
            SeriesDetailScreen(
                subjectId = entry.arguments?.getString("subjectId").orEmpty(),
                onBack = { navController.popBackStack() },
                onOpenSubject = openSubject,
                onOpenStaff = { navController.navigate(Screen.StaffDetail.createRoute(it)) },
            )
        }
    }
    // When the episode or position is not given, the declared defaults open episode 1 from
    // position 0, and the elvis fallbacks below give the same values if the arguments bundle is
    // null.
    composable(
        Screen.ShortsPlayer.route,
        arguments = listOf(navArgument("episode") { type = NavType.IntType; defaultValue = 1 }, navArgument("resumePosition") { type = NavType.LongType; defaultValue = 0L }),
    ) { entry ->
        // the short-drama player, through the committed restart lambda it shares with the offline payment
        Piece(
            ScreenLambdaWrapper(
                entry.arguments?.getString("subjectId").orEmpty(),
                entry.arguments?.getInt("episode") ?: 1,
                entry.arguments?.getLong("resumePosition") ?: 0L,
                { navController.popBackStack() },
                hiltViewModel<ShortsPlayerViewModel>(), 0, 0,
            ),
        )
    }
    // Reels open by post id; a missing id becomes empty.
    composable(Screen.ReelsPlayer.route) { entry ->
        ReelsPlayerScreen(postId = entry.arguments?.getString("postId").orEmpty(), onBack = { navController.popBackStack() })
    }
    // Search results open through openSubject, so they follow the same subject-type choice as the
    // home page.
    composable(Screen.MovieSearch.route) { MovieSearchScreen(onBack = { navController.popBackStack() }, onOpenSubject = openSubject) }
    // Only the id reaches openSubject; the built MovieSubject carries whatever subject type its
    // constructor defaults to, and the second callback value is ignored.
    composable(Screen.WatchHistory.route) {
        WatchHistoryScreen(onBack = { navController.popBackStack() }, onOpen = { id, _ -> openSubject(MovieSubject(subjectId = id)) })
    }
    // Saved shorts resume where they stopped: id, episode and position all go into the player
    // route, unlike openSubject, which passes only the id.
    composable(Screen.MyShortsList.route) {
        MyShortsListScreen(
            onBack = { navController.popBackStack() },
            onOpen = { id, episode, position -> navController.navigateIfShown(Screen.ShortsPlayer.route, Screen.ShortsPlayer.createRoute(id, episode, position)) },
        )
    }
    // Staff pages can open titles, which can open staff again, so these pages can stack in turn.
    composable(Screen.StaffDetail.route) { entry ->
        StaffDetailScreen(
            staffId = entry.arguments?.getString("staffId").orEmpty(),
            onBack = { navController.popBackStack() },
            onOpenSubject = openSubject,
        )
    }
    // filterType is the only argument declared nullable; with no value it reaches the screen as
    // null, while a missing tabId becomes empty.
    composable(
        Screen.MovieFilter.route,
        arguments = listOf(navArgument("filterType") { type = NavType.StringType; nullable = true; defaultValue = null }),
    ) { entry ->
        MovieFilterScreen(
            tabId = entry.arguments?.getString("tabId").orEmpty(),
            filterType = entry.arguments?.getString("filterType"),
            onBack = { navController.popBackStack() },
            onOpenSubject = openSubject,
        )
    }
    // The title argument comes from the home page as "Top " plus the genre, so genre "Action"
    // arrives with title "Top Action"; without one it is empty.
    composable(
        Screen.MovieGenreTop.route,
        arguments = listOf(navArgument("title") { type = NavType.StringType; defaultValue = "" }),
    ) { entry ->
        GenreTopScreen(
            // createRoute encodes both with Uri.encode, which navigation decodes
            genreType = entry.arguments?.getString("genreType").orEmpty(),
            title = entry.arguments?.getString("title").orEmpty(),
            onBack = { navController.popBackStack() },
            onOpenSubject = openSubject,
        )
    }
    // A route with no category type gives the ranking screen an empty category.
    composable(
        Screen.MovieRanking.route,
        arguments = listOf(navArgument("categoryType") { type = NavType.StringType; defaultValue = "" }),
    ) { entry ->
        RankingScreen(
            tabId = entry.arguments?.getString("tabId").orEmpty(),
            categoryType = entry.arguments?.getString("categoryType").orEmpty(),
            onBack = { navController.popBackStack() },
            onOpenSubject = openSubject,
        )
    }
}

/**
 * Opens [route] when the graph registers [pattern]; the series and shorts players join the graph
 * with their area's pieces, and until then a title stays on the page it was tapped on.
 */
private fun NavHostController.navigateIfShown(pattern: String, route: String) {
    // findNode returns null when no destination with that route pattern is in the graph, and then
    // the call does nothing, leaving the user on the current page.
    if (graph.findNode(pattern) != null) navigate(route)
}

/** Live TV: channels, a channel's sources, live events, global search, Xtream. */
private fun NavGraphBuilder.liveTvRoutes(navController: NavHostController) {
    // One back lambda and one play lambda are shared by all live TV screens; play is used by both
    // channel detail and event detail.
    val back: () -> Unit = { navController.popBackStack() }
    val play: (Int, Int) -> Unit = { channelId, sourceId -> navController.navigate(Screen.Player.createRoute(channelId, sourceId)) }
    // Both arguments are declared without defaults, so the route must supply them; the fallbacks
    // below only cover a null arguments bundle.
    composable(
        Screen.Channels.route,
        arguments = listOf(navArgument("categoryId") { type = NavType.IntType }, navArgument("categoryName") { type = NavType.StringType }),
    ) { entry ->
        ChannelsScreen(
            categoryId = entry.arguments?.getInt("categoryId") ?: 0,
            categoryName = entry.arguments?.getString("categoryName").orEmpty(),
            onOpenChannel = { navController.navigate(Screen.ChannelDetail.createRoute(it)) },
            onBack = back,
        )
    }
    // Channel detail plays a chosen source through play, which opens the player with the channel
    // and source ids.
    composable(Screen.ChannelDetail.route, arguments = listOf(navArgument("channelId") { type = NavType.IntType })) { entry ->
        ChannelDetailScreen(entry.arguments?.getInt("channelId") ?: 0, onPlay = play, onBack = back)
    }
    // Events open their detail page; playing from there uses the same player route as channels.
    composable(Screen.LiveEvents.route) {
        LiveEventsScreen(onOpenEvent = { navController.navigate(Screen.EventDetail.createRoute(it)) }, onBack = back)
    }
    // A null arguments bundle gives event id 0.
    composable(Screen.EventDetail.route, arguments = listOf(navArgument("eventId") { type = NavType.IntType })) { entry ->
        EventDetailScreen(entry.arguments?.getInt("eventId") ?: 0, onPlay = play, onBack = back)
    }
    // Search and Xtream pages only need Back.
    composable(Screen.Search.route) { SearchScreen(onBack = back) }
    composable(Screen.XtreamServers.route) { XtreamScreen(onBack = back) }
    // Player takes both ids as required integers.
    composable(
        Screen.Player.route,
        arguments = listOf(navArgument("channelId") { type = NavType.IntType }, navArgument("sourceId") { type = NavType.IntType }),
    ) { entry ->
        PlayerScreen(
            entry.arguments?.getInt("channelId") ?: 0,
            entry.arguments?.getInt("sourceId") ?: 0,
            // the WebView player takes the player's place, so Back does not reopen the page from the player
            onOpenWebView = { navController.navigate(Screen.WebViewPlayer.createRoute(it)) { popUpTo(Screen.Player.route) { inclusive = true } } },
            onBack = back,
        )
    }
    // The url argument defaults to empty, and a missing url reaches the WebView player as empty.
    composable(Screen.WebViewPlayer.route, arguments = listOf(navArgument("url") { type = NavType.StringType; defaultValue = "" })) { entry ->
        WebViewPlayerScreen(entry.arguments?.getString("url").orEmpty(), onBack = back)
    }
}

/** Music: home, the player, the music video, a local playlist, downloaded songs. */
private fun NavGraphBuilder.musicRoutes(navController: NavHostController) {
    // Shared callbacks for every music screen: Back pops, and openPlayer opens the music player
    // for a video id.
    val back: () -> Unit = { navController.popBackStack() }
    val openPlayer: (String) -> Unit = { navController.navigate(Screen.MusicPlayer.createRoute(it)) }
    // One MusicBrowseNav instance goes to the home and to every browse page, so album, artist,
    // genre, playlist, charts, keep-listening and player links navigate the same wherever they are
    // tapped.
    val browse = MusicBrowseNav(
        album = { navController.navigate(Screen.MusicAlbum.createRoute(it)) },
        artist = { navController.navigate(Screen.MusicArtist.createRoute(it)) },
        genre = { id, title -> navController.navigate(Screen.MusicGenreBrowse.createRoute(id, title)) },
        playlist = { id, title -> navController.navigate(Screen.MusicPlaylistBrowse.createRoute(id, title)) },
        charts = { navController.navigate(Screen.MusicCharts.route) },
        keepListening = { navController.navigate(Screen.MusicKeepListening.route) },
        player = openPlayer,
    )
    // The music home stacks the library links above the music screen in one column.
    composable(Screen.Music.route) {
        androidx.compose.foundation.layout.Column {
            // The links pass raw route strings, which go straight to the controller.
            MusicLibraryLinks(onOpen = { navController.navigate(it) })
            MusicScreen(
                onOpenPlayer = openPlayer,
                onOpenPlaylist = { navController.navigate(Screen.LocalPlaylistDetail.createRoute(it)) },
                onOpenDownloads = { navController.navigate(Screen.MusicDownloads.route) },
                browse = browse,
                onOpenVideo = { navController.navigate(Screen.MusicVideoPlayer.route) },
            )
        }
    }
    // videoId is a required string argument and is passed to the screen as read, without a
    // fallback.
    composable(Screen.MusicPlayer.route, arguments = listOf(navArgument("videoId") { type = NavType.StringType })) { entry ->
        MusicPlayerScreen(entry.arguments?.getString("videoId"), onOpenVideo = { navController.navigate(Screen.MusicVideoPlayer.route) }, onBack = back)
    }
    // The video player is opened both from the music home and from the player, with no arguments.
    composable(Screen.MusicVideoPlayer.route) { MusicVideoPlayerScreen(onBack = back) }
    // Local playlists use a Long id; a null arguments bundle gives 0.
    composable(Screen.LocalPlaylistDetail.route, arguments = listOf(navArgument("playlistId") { type = NavType.LongType })) { entry ->
        LocalPlaylistDetailScreen(entry.arguments?.getLong("playlistId") ?: 0L, onOpenPlayer = openPlayer, onBack = back)
    }
    // Downloads, history, account and search pages reuse openPlayer and Back.
    composable(Screen.MusicDownloads.route) { MusicDownloadsScreen(onOpenPlayer = openPlayer, onBack = back) }
    // library, music account and search
    composable(Screen.MusicHistory.route) { MusicLibraryScreen(onOpenPlayer = openPlayer, onBack = back) }
    composable(Screen.MusicAuth.route) { MusicAuthScreen(onBack = back) }
    composable(Screen.MusicSearch.route) { MusicSearchScreen(onOpenPlayer = openPlayer, onBack = back) }
    // the browse pages: album, artist, genre or mood, remote playlist, charts, keep listening
    fun arg(entry: androidx.navigation.NavBackStackEntry, name: String) = entry.arguments?.getString(name).orEmpty()
    // Browse pages read string arguments through arg, which turns a missing value into an empty
    // string.
    composable(Screen.MusicAlbum.route) { entry -> MusicAlbumScreen(arg(entry, "browseId"), browse, onBack = back) }
    composable(Screen.MusicArtist.route) { entry -> MusicArtistScreen(arg(entry, "browseId"), browse, onBack = back) }
    // Genre and playlist pages also take the title given by the browse callback when they were
    // opened.
    composable(Screen.MusicGenreBrowse.route) { entry -> MusicGenreBrowseScreen(arg(entry, "browseId"), arg(entry, "title"), browse, onBack = back) }
    composable(Screen.MusicPlaylistBrowse.route) { entry -> MusicPlaylistBrowseScreen(arg(entry, "playlistId"), arg(entry, "title"), browse, onBack = back) }
    // Charts and keep listening have no arguments and only receive the shared browse callbacks.
    composable(Screen.MusicCharts.route) { MusicChartsScreen(browse, onBack = back) }
    composable(Screen.MusicKeepListening.route) { MusicKeepListeningScreen(browse, onBack = back) }
}
