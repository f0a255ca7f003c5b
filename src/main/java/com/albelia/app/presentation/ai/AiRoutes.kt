/*
 * Registers the AI destinations on the navigation graph. The chat route takes integer conversation
 * and message ids that default to -1, and anything not positive becomes null, so the plain route
 * opens an empty chat. The usage screen gets the view model created here, so the plan button reads
 * the recommended plan from that screen's own state. Favourites and My stuff navigate back into
 * the chat with ids.
 */
package com.albelia.app.presentation.ai

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import assistant.AiUsageScreen
import com.albelia.app.presentation.navigation.Screen
import com.albelia.app.presentation.navigation.navigateIfKnown

/** The AI routes: chat (optionally at a conversation and message), usage, favourites, my stuff. */
fun NavGraphBuilder.aiRoutes(navController: NavHostController) {
    composable(
        Screen.AiChat.route,
        arguments = listOf(
            navArgument("conversationId") { type = NavType.IntType; defaultValue = -1 },
            navArgument("messageId") { type = NavType.IntType; defaultValue = -1 },
        ),
    ) { entry ->
        AiChatScreen(
            conversationId = entry.arguments?.getInt("conversationId")?.takeIf { it > 0 },
            messageId = entry.arguments?.getInt("messageId")?.takeIf { it > 0 },
            onOpenFavorites = { navController.navigate(Screen.Favorites.route) },
            onOpenMyStuff = { navController.navigate(Screen.MyStuff.route) },
            onOpenUsage = { navController.navigate(Screen.AiUsage.route) },
        )
    }
    composable(Screen.AiUsage.route) {
        // Created here so onOpenPlan and the screen share one instance.
        val viewModel: AiUsageViewModel = hiltViewModel()
        AiUsageScreen(
            onBack = { navController.popBackStack() },
            onOpenPlan = {
                navController.navigateIfKnown(Screen.Payments.createRoute(viewModel.state.value.recommendedPlan?.id))
            },
            viewModel = viewModel,
        )
    }
    composable(Screen.Favorites.route) {
        FavoritesScreen(
            onBack = { navController.popBackStack() },
            onOpenConversation = { navController.navigate(Screen.AiChat.createRoute(it)) },
        )
    }
    composable(Screen.MyStuff.route) {
        MyStuffScreen(
            onBack = { navController.popBackStack() },
            onOpenMessage = { conversationId, messageId ->
                navController.navigate(Screen.AiChat.createRoute(conversationId, messageId))
            },
        )
    }
}
