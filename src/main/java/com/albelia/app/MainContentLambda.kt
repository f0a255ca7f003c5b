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
import androidx.navigation.compose.rememberNavController
import com.albelia.app.presentation.navigation.NavGraph
import com.albelia.app.presentation.navigation.Screen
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
    val onboardingPreferences = remember { OnboardingPreferences(activity) }
    AppTheme {
        Box(modifier = Modifier.fillMaxSize()) {
            val navController = rememberNavController()
            NavGraph(navController)

            // A passcode challenge notification was tapped: once past the splash, the passcode
            // screen shows the challenge waiting for this device.
            LaunchedEffect(activity.shouldShowPasscodeDialog) {
                if (activity.shouldShowPasscodeDialog) {
                    navController.currentBackStackEntryFlow.first { it.destination.route != Screen.Splash.route }
                    navController.navigate(Screen.Passcode.route)
                    activity.shouldShowPasscodeDialog = false
                    activity.pendingChallengeId = null
                }
            }

            // A radio notification was tapped (OPEN_RADIO): once past the splash, the radio screen shows.
            LaunchedEffect(activity.navigateToRadio) {
                if (activity.navigateToRadio) {
                    navController.currentBackStackEntryFlow.first { it.destination.route != Screen.Splash.route }
                    navController.navigate(Screen.Radio.route)
                    activity.navigateToRadio = false
                }
            }

            InAppMessageHost(activity.inAppMessageStore)

            if (activity.showOnboarding) {
                OnboardingCarousel(onFinish = {
                    onboardingPreferences.hasSeenOnboarding = true
                    activity.showOnboarding = false
                })
            }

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
