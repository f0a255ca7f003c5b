package com.albelia.app.presentation.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.composable
import com.albelia.app.presentation.home.HomeScreen
import com.albelia.app.presentation.passcode.PasscodeScreen
import com.albelia.app.presentation.radio.RadioScreen
import com.albelia.app.presentation.radio.RadioSearchScreen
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
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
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
    composable(Screen.Radio.route) {
        RadioScreen(
            onBack = { navController.popBackStack() },
            onOpenSearch = { navController.navigate(Screen.RadioSearch.route) },
        )
    }
    // Search shares the radio screen's view model (opened from it), so a station played here
    // plays in the radio screen's player.
    composable(Screen.RadioSearch.route) {
        RadioSearchScreen(
            onBack = { navController.popBackStack() },
            viewModel = hiltViewModel(navController.getBackStackEntry(Screen.Radio.route)),
        )
    }
}
