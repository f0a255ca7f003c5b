package com.albelia.app.presentation.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.albelia.app.presentation.music.MusicMiniPlayer

/**
 * The app's navigation host: starts at Splash, routes come from [appRoutes], messages show in
 * the snackbar host.
 *
 * Every composable lambda in this file captures a value. A lambda that captures nothing makes
 * the Compose compiler emit a class named ComposableSingletons$NavGraphKt, which
 * ComposableSingletonsNavGraphKt.kt already declares; routes therefore live in NavRoutes.kt.
 */
@Composable
fun NavGraph(
    navController: NavHostController = rememberNavController(),
    splashDone: Boolean = true,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    Scaffold(
        snackbarHost = {
            SnackbarHost(snackbarHostState, snackbar = `ComposableSingletons$NavGraphKt`.`lambda-13`)
        },
        bottomBar = {
            Column {
                MusicMiniPlayer(onOpenPlayer = { navController.navigate(Screen.MusicPlayer.createRoute(it)) })
                BottomNavBar(navController, hiltViewModel(), onOpenLibrary = { navController.navigate(Screen.AppLibrary.route) })
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Screen.Splash.route,
            modifier = Modifier.padding(padding),
        ) {
            appRoutes(navController, splashDone)
        }
    }
}
