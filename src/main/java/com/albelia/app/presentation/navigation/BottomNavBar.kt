package com.albelia.app.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * The bottom navigation: the backend's items (see [NavConfigViewModel]) whose routes this app
 * has, in their sort order, then the app library. Hidden on the splash screen.
 */
@Composable
fun BottomNavBar(navController: NavController, viewModel: NavConfigViewModel, onOpenLibrary: () -> Unit) {
    val items by viewModel.items.collectAsState()
    val current = navController.currentBackStackEntryAsState().value?.destination?.route
    if (current == null || current == Screen.Splash.route) return
    NavigationBar {
        items.filter { navController.knowsRoute(it.route) }.sortedBy { it.sortOrder }.forEach { item ->
            NavigationBarItem(
                selected = current == item.route || current.startsWith(item.route + "?"),
                onClick = { navController.navigate(item.route) { launchSingleTop = true } },
                icon = { Icon(iconFor(item.icon), contentDescription = null) },
                label = { Text(item.label) },
            )
        }
        NavigationBarItem(
            selected = current == Screen.AppLibrary.route,
            onClick = onOpenLibrary,
            icon = { Icon(Icons.Filled.Apps, contentDescription = null) },
            label = { Text("Zaidi") },
        )
    }
}

private fun iconFor(name: String?): ImageVector = when (name) {
    "home" -> Icons.Filled.Home
    "live", "tv" -> Icons.Filled.LiveTv
    "movie", "movies" -> Icons.Filled.Movie
    "music" -> Icons.Filled.MusicNote
    "youtube", "video" -> Icons.Filled.SmartDisplay
    "radio" -> Icons.Filled.Radio
    "ai", "chat" -> Icons.Filled.AutoAwesome
    "media" -> Icons.Filled.PhotoLibrary
    else -> Icons.Filled.Apps
}

/** Whether a destination of this graph matches [route] (its pattern, or the pattern with its arguments). */
fun NavController.knowsRoute(route: String): Boolean = graph.findNode(route) != null

/** Navigates to [route] when this graph has it; a section not in this build stays put. */
fun NavController.navigateIfKnown(route: String) {
    if (knowsRoute(route)) navigate(route)
}
