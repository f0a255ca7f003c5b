/*
 * Composes the activity's screen: the navigation graph inside the app theme, with overlays read
 * from MainActivity's flags and pending targets. Each pending notification or deep-link target
 * becomes a route, which is opened once the graph has left the splash; its field on the activity
 * is then cleared. Dialog callbacks write back to the activity's flags and to preferences, so the
 * activity holds all the state these composables read.
 */
package com.albelia.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.update.ui.UpdateDialog
import app.update.ui.unknownSourcesSettingsIntent
import com.albelia.app.core.datastore.OnboardingPreferences
import androidx.hilt.navigation.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.albelia.app.presentation.navigation.NavGraph
import com.albelia.app.presentation.navigation.Screen
import com.albelia.app.presentation.player.PlayerViewModel
import com.albelia.app.service.DeepLinkTarget
import inapp.InAppMessageHost
import kotlinx.coroutines.flow.first
import com.albelia.app.presentation.onboarding.OnboardingCarousel
import locale.LanguageDialog
import locale.LanguagePreferences
import theme.AppTheme
import theme.ThemePickerDialog
import update.UpdateDialogState

/**
 * The activity's content: the theme around the navigation graph, with the first-run language
 * dialog, the onboarding carousel, the theme picker and the update dialog over it, each driven by
 * MainActivity's state.
 */
@Composable
fun MainContentLambda(activity: MainActivity) {
    // Remembered so every recomposition uses the same preferences object; the onboarding and
    // language callbacks below read and write it.
    val onboardingPreferences = remember { OnboardingPreferences(activity) }
    AppTheme {
        Box(modifier = Modifier.fillMaxSize()) {
            // One controller serves the graph and every route opened below from the intent.
            val navController = rememberNavController()
            NavGraph(navController)

            // A passcode challenge notification was tapped: once past the splash, the passcode
            // screen shows the challenge waiting for this device.
            LaunchedEffect(activity.shouldShowPasscodeDialog) {
                if (activity.shouldShowPasscodeDialog) {
                    // Suspends until the current back stack entry is no longer the splash, so
                    // navigation never starts from the splash itself.
                    navController.currentBackStackEntryFlow.first { it.destination.route != Screen.Splash.route }
                    navController.navigate(Screen.Passcode.route)
                    // Clearing the flag afterwards means that a rerun of this effect with the new
                    // key does nothing instead of opening the passcode screen again.
                    activity.shouldShowPasscodeDialog = false
                    activity.pendingChallengeId = null
                }
            }

            // A radio notification was tapped (OPEN_RADIO): once past the splash, the radio screen shows.
            LaunchedEffect(activity.navigateToRadio) {
                if (activity.navigateToRadio) {
                    navController.currentBackStackEntryFlow.first { it.destination.route != Screen.Splash.route }
                    navController.navigate(Screen.Radio.route)
                    // As with the passcode flag, the cleared flag turns a rerun into a no-op.
                    activity.navigateToRadio = false
                }
            }

            // The other notification and deep-link targets of the intent, each opening its screen.
            OpenFromIntent(navController, if (activity.navigateToMusic) Screen.Music.route else null) { activity.navigateToMusic = false }
            // For example, a channel id of 7 becomes the player route for source 0. The block runs
            // after navigate, so the top entry is the player's. If audio-only was asked for, the
            // PlayerViewModel scoped to that entry is fetched and toggled only while its state is
            // not yet audio only, which leaves an already audio-only player as it is.
            OpenFromIntent(navController, activity.pendingNotificationChannelId?.let { Screen.Player.createRoute(it, 0) }) {
                // source 0: the channel's first; audio only: the player's own Audio-only choice, made for it
                if (activity.pendingIsAudioOnly) navController.currentBackStackEntry?.let { ViewModelProvider(it, HiltViewModelFactory(activity, it))[PlayerViewModel::class.java] }
                    ?.takeIf { !it.state.value.isAudioOnly }?.toggleAudioOnly()
                activity.pendingNotificationChannelId = null
            }
            OpenFromIntent(navController, activity.pendingYoutubeVideoId?.let { Screen.YoutubePlayer.createRoute(it) }) { activity.pendingYoutubeVideoId = null }
            // A portrait series is a short drama, restored in the short-drama player as the movie home's Restore does.
            OpenFromIntent(navController, activity.pendingSeriesSubjectId?.let { if (activity.pendingSeriesIsPortrait) Screen.ShortsPlayer.createRoute(it) else Screen.SeriesDetail.createRoute(it) }) {
                activity.pendingSeriesSubjectId = null
            }
            OpenFromIntent(navController, activity.pendingYoutubeShortsSeedId?.let { Screen.YoutubeShorts.createRoute(it) }) { activity.pendingYoutubeShortsSeedId = null }
            // Each deep-link kind maps to its screen route. No link gives a null route, which
            // opens nothing, and clearing the link afterwards returns the key to null.
            OpenFromIntent(navController, when (val link = activity.pendingDeepLink) {
                DeepLinkTarget.Home -> Screen.Home.route
                DeepLinkTarget.CoinStore -> Screen.CoinStore.route
                is DeepLinkTarget.YoutubeVideo -> Screen.YoutubePlayer.createRoute(link.videoId)
                is DeepLinkTarget.Movie -> Screen.MovieDetail.createRoute(link.subjectId)
                is DeepLinkTarget.Short -> Screen.ShortsPlayer.createRoute(link.subjectId)
                is DeepLinkTarget.Music -> Screen.MusicPlayer.createRoute(link.videoId)
                null -> null
            }) { activity.pendingDeepLink = null }

            // Composed after the graph, so messages draw above it.
            InAppMessageHost(activity.inAppMessageStore)

            // Later children of the Box draw on top, so the carousel covers the graph; finishing
            // it records the seen flag and hides it.
            if (activity.showOnboarding) {
                OnboardingCarousel(onFinish = {
                    onboardingPreferences.hasSeenOnboarding = true
                    activity.showOnboarding = false
                })
            }

            // Choosing a language closes the dialog and, if onboarding has not been seen yet,
            // queues the carousel. recreate runs only when select reports a change, so picking the
            // current language keeps this activity.
            if (activity.showLanguageDialog) {
                LanguageDialog(
                    currentLanguage = remember { LanguagePreferences.selectedLanguage(activity) },
                    onLanguageSelected = { code ->
                        val changed = LanguagePreferences.select(activity, code)
                        activity.showLanguageDialog = false
                        if (!onboardingPreferences.hasSeenOnboarding) {
                            activity.showOnboarding = true
                        }
                        // attachBaseContext applies the language, so a new one needs a new activity.
                        if (changed) activity.recreate()
                    },
                )
            }

            // Picking a color saves it and closes the picker; dismissing closes it without saving.
            if (activity.showThemePicker) {
                ThemePickerDialog(
                    current = AppTheme.seedColor.value,
                    onPick = { color ->
                        AppTheme.saveSeedColor(activity, color)
                        activity.showThemePicker = false
                    },
                    onDismiss = { activity.showThemePicker = false },
                )
            }

            // Composed every time; what it shows follows updateDialogState, which each callback
            // sets. Later snoozes the offered version code, or -1 when the offer has none, then
            // returns to Idle. Continuing in the background keeps the same downloading state with
            // inBackground set.
            UpdateDialog(
                state = activity.updateDialogState,
                onUpdateNow = { activity.handleUpdateNow() },
                onLater = { dto ->
                    activity.appUpdateManager.snooze(dto.versionCode ?: -1)
                    activity.updateDialogState = UpdateDialogState.Idle
                },
                onDismiss = { activity.updateDialogState = UpdateDialogState.Idle },
                onContinueInBackground = { downloading ->
                    activity.updateDialogState = downloading.copy(inBackground = true)
                },
                onInstall = { activity.handleInstall() },
                onOpenSettings = {
                    activity.unknownSourcesLauncher.launch(unknownSourcesSettingsIntent(activity))
                },
            )
        }
    }
}

/**
 * Opens [route] (null: nothing to open) once the graph is past the splash, as the bottom bar does
 * (a screen already on top stays), then [done] clears the intent's target.
 */
@Composable
private fun OpenFromIntent(navController: NavHostController, route: String?, done: () -> Unit) {
    // Keyed on the route, so a new target restarts the wait, and the null route that follows
    // done() makes the rerun do nothing.
    LaunchedEffect(route) {
        if (route != null) {
            navController.currentBackStackEntryFlow.first { it.destination.route != Screen.Splash.route }
            navController.navigate(route) { launchSingleTop = true }
            done()
        }
    }
}
