package com.albelia.app.presentation.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.albelia.app.presentation.ai.aiRoutes
import com.albelia.app.presentation.home.HomeScreen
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
        HomeScreen(onOpenPasscode = { navController.navigate(Screen.Passcode.route) })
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
    aiRoutes(navController)
    composable(Screen.AppLibrary.route) { AppLibraryScreen(navController) }
}
