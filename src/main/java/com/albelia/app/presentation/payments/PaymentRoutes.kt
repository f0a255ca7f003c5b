/*
 * Registers the payment destinations on a navigation graph. The payments route takes an optional
 * plan id as a string, the offline route takes required method and plan ids, and the coin store
 * takes none. Back always pops one entry. A completed payment and an offline submission both
 * navigate to the passcode details route.
 */
package com.albelia.app.presentation.payments

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.albelia.app.presentation.coin.CoinStoreScreen
import com.albelia.app.presentation.navigation.Screen
import payments.Piece
import payments.ScreenLambdaWrapper

/**
 * The payments area's routes: plans and methods, the offline payment (sharing the payment screen's
 * view model when opened from it), and the coin store. A paid plan leads to the passcode details.
 */
fun NavGraphBuilder.paymentRoutes(navController: NavHostController) {
    // planId is declared as a nullable string because a Long navigation argument cannot be null. A
    // value that is not a number becomes null through toLongOrNull.
    composable(
        Screen.Payments.route,
        arguments = listOf(navArgument("planId") { type = NavType.StringType; nullable = true; defaultValue = null }),
    ) { entry ->
        PaymentScreen(
            planId = entry.arguments?.getString("planId")?.toLongOrNull(),
            onBack = { navController.popBackStack() },
            onOpenOffline = { methodId, planId -> navController.navigate(Screen.OfflinePayment.createRoute(methodId, planId)) },
            onPaid = { navController.navigate(Screen.PasscodeDetails.route) },
        )
    }
    composable(
        Screen.OfflinePayment.route,
        arguments = listOf(navArgument("methodId") { type = NavType.IntType }, navArgument("planId") { type = NavType.LongType }),
    ) { entry ->
        val paymentsEntry = navController.previousBackStackEntry?.takeIf { it.destination.route == Screen.Payments.route }
        val viewModel: PaymentViewModel = if (paymentsEntry != null) hiltViewModel(paymentsEntry) else hiltViewModel()
        // the offline payment screen, through its committed restart lambda
        Piece(
            ScreenLambdaWrapper(
                entry.arguments?.getInt("methodId") ?: 0,
                entry.arguments?.getLong("planId") ?: 0L,
                { navController.popBackStack() },
                { navController.navigate(Screen.PasscodeDetails.route) },
                viewModel, 0, 0,
            ),
        )
    }
    // The coin store takes no arguments and only needs a way back.
    composable(Screen.CoinStore.route) {
        CoinStoreScreen(onBack = { navController.popBackStack() })
    }
}
