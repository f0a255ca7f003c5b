package com.albelia.app.presentation.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.albelia.app.presentation.channels.ChannelDetailScreen
import com.albelia.app.presentation.channels.ChannelsScreen
import com.albelia.app.presentation.events.EventDetailScreen
import com.albelia.app.presentation.events.LiveEventsScreen
import com.albelia.app.presentation.home.HomeScreen
import com.albelia.app.presentation.search.SearchScreen
import com.albelia.app.presentation.xtream.XtreamScreen
import com.albelia.app.presentation.passcode.PasscodeScreen
import com.albelia.app.presentation.splash.SplashScreen
import passcode.PasscodeDetailsScreen

/**
 * The routes NavGraph registers. Splash leaves for Home once [splashDone] is true and is popped,
 * so Back from Home leaves the app.
 */
fun NavGraphBuilder.appRoutes(navController: NavHostController, splashDone: Boolean) {
    composable(Screen.Splash.route) {
        SplashScreen(
            ready = splashDone,
            onSplashDone = {
                navController.navigate(Screen.Home.route) {
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            },
        )
    }
    composable(Screen.Home.route) {
        HomeScreen(
            onOpenPasscode = { navController.navigate(Screen.Passcode.route) },
            onNavigate = { route -> navController.navigate(route) },
        )
    }
    composable(Screen.Passcode.route) {
        PasscodeScreen(
            onBack = { navController.popBackStack() },
            onOpenDetails = { navController.navigate(Screen.PasscodeDetails.route) },
        )
    }
    composable(Screen.PasscodeDetails.route) {
        PasscodeDetailsScreen(
            onBack = { navController.popBackStack() },
            onEnterPasscode = { navController.navigate(Screen.Passcode.route) },
        )
    }
    liveTvRoutes(navController)
}

/** Live TV: channels, a channel's sources, live events, global search, Xtream. */
private fun NavGraphBuilder.liveTvRoutes(navController: NavHostController) {
    val back: () -> Unit = { navController.popBackStack() }
    val play: (Int, Int) -> Unit = { channelId, sourceId -> navController.navigate(Screen.Player.createRoute(channelId, sourceId)) }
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
    composable(Screen.ChannelDetail.route, arguments = listOf(navArgument("channelId") { type = NavType.IntType })) { entry ->
        ChannelDetailScreen(entry.arguments?.getInt("channelId") ?: 0, onPlay = play, onBack = back)
    }
    composable(Screen.LiveEvents.route) {
        LiveEventsScreen(onOpenEvent = { navController.navigate(Screen.EventDetail.createRoute(it)) }, onBack = back)
    }
    composable(Screen.EventDetail.route, arguments = listOf(navArgument("eventId") { type = NavType.IntType })) { entry ->
        EventDetailScreen(entry.arguments?.getInt("eventId") ?: 0, onPlay = play, onBack = back)
    }
    composable(Screen.Search.route) { SearchScreen(onBack = back) }
    composable(Screen.XtreamServers.route) { XtreamScreen(onBack = back) }
}
