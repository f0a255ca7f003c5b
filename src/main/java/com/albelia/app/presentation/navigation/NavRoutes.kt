package com.albelia.app.presentation.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.albelia.app.presentation.home.HomeScreen
import com.albelia.app.presentation.splash.SplashScreen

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
        HomeScreen()
    }
}
