package com.albelia.app.presentation.payments

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.albelia.app.presentation.coin.CoinStoreScreen
import com.albelia.app.presentation.navigation.Screen

/**
 * The payments area's routes: plans and methods, the offline payment (sharing the payment screen's
 * view model when opened from it), and the coin store. A paid plan leads to the passcode details.
 */
fun NavGraphBuilder.paymentRoutes(navController: NavHostController) {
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
        OfflinePaymentScreen(
            methodId = entry.arguments?.getInt("methodId") ?: 0,
            planId = entry.arguments?.getLong("planId") ?: 0L,
            onBack = { navController.popBackStack() },
            onDone = { navController.navigate(Screen.PasscodeDetails.route) },
            viewModel = if (paymentsEntry != null) hiltViewModel(paymentsEntry) else hiltViewModel(),
        )
    }
    composable(Screen.CoinStore.route) {
        CoinStoreScreen(onBack = { navController.popBackStack() })
    }
}
