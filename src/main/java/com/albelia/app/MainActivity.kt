/*
 * Hosts the app's single Compose screen and runs the startup, resume and background work around
 * it. onCreate restores the locale and theme, picks the first-run dialogs, schedules a heartbeat
 * worker, drains analytics, starts passcode refresh, turns the launching intent into
 * pending-navigation fields, registers two receivers and sets the content. onDestroy undoes the
 * refresh and the receivers. The mutableStateOf fields are the shared state: intent handling and
 * the update flow write them, and the content, which is handed this activity, reads them. Updates
 * move through UpdateDialogState: resolveUpdateState picks Available or ReadyToInstall,
 * handleUpdateNow moves to Downloading, and handleInstall or unknownSourcesLauncher installs and
 * returns to Idle.
 */
package com.albelia.app

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.albelia.app.core.analytics.AnalyticsTracker
import com.albelia.app.core.analytics.HeartbeatWorker
import com.albelia.app.core.auth.PasscodeRefreshManager
import com.albelia.app.core.datastore.OnboardingPreferences
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.update.AppUpdateManager
import com.albelia.app.data.local.InAppMessageStore
import com.albelia.app.player.youtube.YoutubePlayerManager
import com.albelia.app.service.AppUpdateDownloadService
import com.albelia.app.service.DeepLinkTarget
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import locale.LocaleHelper
import theme.AppTheme
import theme.ThemeState
import update.UpdateDialogState

/**
 * Hilt fills the lateinit fields during super.onCreate, so none of them may be read before that
 * call.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var passcodeRefreshManager: PasscodeRefreshManager

    @Inject
    lateinit var youtubePlayerManager: YoutubePlayerManager

    @Inject
    lateinit var appUpdateManager: AppUpdateManager

    @Inject
    lateinit var analyticsTracker: AnalyticsTracker

    @Inject
    lateinit var inAppMessageStore: InAppMessageStore

    /**
     * Lazy, so the preferences object is first built inside onCreate, after the base context is
     * attached.
     */
    private val onboardingPreferences: OnboardingPreferences by lazy { OnboardingPreferences(this) }

    /**
     * Drives the update dialog. onResume re-resolves it only while it is Idle, Available or
     * ReadyToInstall, so Downloading and WaitingForPermission change only through the progress
     * receiver, handleInstall or unknownSourcesLauncher.
     */
    internal var updateDialogState: UpdateDialogState by mutableStateOf(UpdateDialogState.Idle)
    /**
     * Set once in onCreate from the language preferences file; true on a fresh install.
     */
    internal var showLanguageDialog by mutableStateOf(false)
    internal var showThemePicker by mutableStateOf(false)
    /**
     * Never true in the same onCreate that shows the language dialog.
     */
    internal var showOnboarding by mutableStateOf(false)

    /** Set from intent when notification tap should open radio. */
    internal var navigateToRadio by mutableStateOf(false)
    /** Set from intent when notification tap should open music. */
    internal var navigateToMusic by mutableStateOf(false)
    /** Set from intent when a notification carries a channel id. */
    internal var pendingNotificationChannelId by mutableStateOf<Int?>(null)
    /**
     * Written only together with pendingNotificationChannelId, and only when the intent carries a
     * positive channel id.
     */
    internal var pendingIsAudioOnly by mutableStateOf(false)

    /** Set from intent when passcode challenge notification is clicked */
    internal var shouldShowPasscodeDialog by mutableStateOf(false)
    /**
     * Set only together with shouldShowPasscodeDialog, and only for a positive challenge_id.
     */
    internal var pendingChallengeId: Int? by mutableStateOf(null)

    /** Set from intent when YouTube video notification is clicked */
    internal var pendingYoutubeVideoId: String? by mutableStateOf(null)

    /** Set from intent when a series notification is clicked */
    internal var pendingSeriesSubjectId: String? by mutableStateOf(null)
    /**
     * Read from the same intent as the subject id; an intent without a subject id leaves the
     * earlier value in place.
     */
    internal var pendingSeriesIsPortrait: Boolean by mutableStateOf(false)

    /** Set from intent when a YouTube Shorts notification is clicked */
    internal var pendingYoutubeShortsSeedId: String? by mutableStateOf(null)

    /** Parsed deep link target from notification data */
    internal var pendingDeepLink: com.albelia.app.service.DeepLinkTarget? by mutableStateOf(null)

    // PiP broadcast receiver
    private var pipReceiverRegistered = false
    /**
     * Registered in onCreate with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach
     * it; any action other than the play/pause one is ignored.
     */
    private val pipReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_PIP_PLAY_PAUSE -> {
                    Log.d("MainActivity", "PiP play/pause button tapped")
                    // Toggle playback in the player manager
                    val playerManager = youtubePlayerManager
                    // isPlaying is read at the moment of the tap, so repeated taps alternate
                    // between pause and play.
                    if (playerManager.isPlaying.value) {
                        playerManager.pause()
                    } else {
                        playerManager.play()
                    }
                }
            }
        }
    }

    // Update progress broadcast receiver
    private var updateReceiverRegistered = false
    /**
     * Registered through LocalBroadcastManager for the three update actions, so it only hears
     * broadcasts sent inside this process.
     */
    private val updateProgressReceiver = UpdateProgressReceiver(this)

    /** Returns from the unknown-sources settings screen; installs once the permission is granted. */
    val unknownSourcesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The callback runs however the user leaves the settings screen; install starts only if
        // the dialog is still waiting and the permission is now granted, otherwise the state stays
        // WaitingForPermission.
        if (updateDialogState is UpdateDialogState.WaitingForPermission && appUpdateManager.hasInstallPermission()) {
            appUpdateManager.startInstall(this)
            updateDialogState = UpdateDialogState.Idle
        }
    }

    /**
     * Called in onCreate and again on every resume, so the bars return to a transparent status
     * bar, a black navigation bar and light icons.
     */
    private fun applyDarkSystemBars() {
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK),
        )
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
    }

    /**
     * Runs before onCreate, so the chosen language wraps the base context before any resource is
     * resolved; a missing or null value falls back to "en".
     */
    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences("dreambox_language_prefs", Context.MODE_PRIVATE)
        val langCode = prefs.getString("selected_language", "en") ?: "en"
        super.attachBaseContext(LocaleHelper.wrap(newBase, langCode))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate().
        val splashScreen = installSplashScreen()

        super.onCreate(savedInstanceState)

        // Edge-to-edge with dark system bars and light icons.
        applyDarkSystemBars()

        // The condition is always false, so the splash screen goes away at the first frame.
        splashScreen.setKeepOnScreenCondition { false }

        // Load persisted theme seed color before UI renders
        val savedColor = AppTheme.getSeedColorBlocking(this)
        AppTheme.seedColor.value = savedColor
        ThemeState.seedColor.value = savedColor

        // Show language dialog only on first launch
        val languagePrefs = getSharedPreferences("dreambox_language_prefs", Context.MODE_PRIVATE)
        // The flag is absent on a fresh install, so the language dialog shows until something
        // stores has_selected_language as true.
        showLanguageDialog = !languagePrefs.getBoolean("has_selected_language", false)

        // Show onboarding carousel on first install (after language is chosen)
        if (!showLanguageDialog && !onboardingPreferences.hasSeenOnboarding) {
            showOnboarding = true
        }

        // Heartbeat (online presence) — 15-minute interval with a 5-minute flex window
        val heartbeatWork = PeriodicWorkRequestBuilder<HeartbeatWorker>(
            repeatInterval = 15,
            repeatIntervalTimeUnit = TimeUnit.MINUTES,
            flexTimeInterval = 5,
            flexTimeIntervalUnit = TimeUnit.MINUTES
        )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()
        // A unique name with KEEP leaves an already scheduled heartbeat alone, so recreating the
        // activity does not reset its timer. The worker runs only with a connected network, within
        // the last five minutes of each 15-minute period.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "dreambox_heartbeat",
            ExistingPeriodicWorkPolicy.KEEP,
            heartbeatWork
        )

        // On startup: drain pending local analytics events.
        lifecycleScope.launch {
            Log.d("MainActivity", "Checking for pending local events...")
            // lifecycleScope cancels this drain if the activity is destroyed first.
            analyticsTracker.drainAll(isRealTime = false)
        }

        // Start periodic passcode refresh (every 30 minutes)
        passcodeRefreshManager.startPeriodicRefresh()

        // Request notification permission for Android 13+
        requestNotificationPermissionIfNeeded()

        // Handles only the launching intent; intents that arrive later come through onNewIntent.
        handleIntent(intent)

        // Register PiP broadcast receiver
        if (!pipReceiverRegistered) {
            Log.d("MainActivity", "Registering PiP broadcast receiver")
            // The registered flags keep each register paired with exactly one unregister in
            // onDestroy.
            ContextCompat.registerReceiver(
                this,
                pipReceiver,
                IntentFilter(ACTION_PIP_PLAY_PAUSE),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            pipReceiverRegistered = true
        }

        // Register update progress broadcast receiver
        if (!updateReceiverRegistered) {
            val filter = IntentFilter().apply {
                addAction("com.albelia.app.UPDATE_PROGRESS")
                addAction("com.albelia.app.UPDATE_DONE")
                addAction("com.albelia.app.UPDATE_ERROR")
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(updateProgressReceiver, filter)
            updateReceiverRegistered = true
        }

        // The content gets the activity itself and reads the state fields above from it.
        setContent {
            MainContentLambda(this)
        }
    }

    override fun onDestroy() {
        // Each receiver is unregistered only if its flag shows it was registered, so a second
        // unregister never happens.
        super.onDestroy()
        // Stop periodic passcode refresh
        passcodeRefreshManager.stopPeriodicRefresh()

        // Unregister PiP broadcast receiver
        if (pipReceiverRegistered) {
            Log.d("MainActivity", "Unregistering PiP broadcast receiver")
            unregisterReceiver(pipReceiver)
            pipReceiverRegistered = false
        }

        if (updateReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateProgressReceiver)
            updateReceiverRegistered = false
        }
    }

    /**
     * Acts only on Android 13 and later. It is called from onCreate, which keeps
     * registerForActivityResult before the STARTED state as the API requires. The result is only
     * logged.
     */
    private fun requestNotificationPermissionIfNeeded() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            val permission = Manifest.permission.POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                    if (isGranted) {
                        Log.d("MainActivity", "Notification permission granted - downloads will show notifications")
                    } else {
                        Log.w("MainActivity", "Notification permission denied - download notifications may not be visible")
                    }
                }
                launcher.launch(permission)
            }
        }
    }

    /**
     * Runs when an intent is delivered to the already running activity; its flags add to any
     * pending values not yet consumed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Each recognised extra sets its pending field and nothing is cleared here, so the readers of
     * these fields must reset them. A null intent sets nothing.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent?.action == ACTION_OPEN_RADIO) {
            navigateToRadio = true
        }
        if (intent?.action == ACTION_OPEN_MUSIC) {
            navigateToMusic = true
        }
        // A missing extra gives 0, and only positive ids count. Example: extra_channel_id 7 with
        // extra_is_audio_only true gives pendingNotificationChannelId 7 and pendingIsAudioOnly
        // true.
        val notifChannelId = intent?.getIntExtra("extra_channel_id", 0) ?: 0
        if (notifChannelId > 0) {
            pendingNotificationChannelId = notifChannelId
            pendingIsAudioOnly = intent?.getBooleanExtra("extra_is_audio_only", false) ?: false
        }
        // Video, series and shorts ids from notification extras
        intent?.getStringExtra("extra_yt_video_id")
            ?.takeIf { it.isNotBlank() }?.let { pendingYoutubeVideoId = it }
        // Blank ids are ignored, like the video and shorts ids.
        intent?.getStringExtra("extra_series_subject_id")
            ?.takeIf { it.isNotBlank() }?.let {
                pendingSeriesSubjectId    = it
                // The intent cannot be null here, because getStringExtra returned a value.
                pendingSeriesIsPortrait   = intent.getBooleanExtra("extra_series_is_portrait", false)
            }

        intent?.getStringExtra("extra_yt_shorts_seed_id")
            ?.takeIf { it.isNotBlank() }?.let { pendingYoutubeShortsSeedId = it }
        // Passcode challenge notification → show passcode dialog
        if (intent?.getStringExtra("action") == "respond_challenge") {
            val challengeId = intent.getIntExtra("challenge_id", 0)
            if (challengeId > 0) {
                shouldShowPasscodeDialog = true
                pendingChallengeId = challengeId
            }
        }

        // Deep link from notification data — accepts both "dl_"-prefixed and plain keys
        val dlType = intent?.getStringExtra("dl_type")
            ?: intent?.getStringExtra("type")
        // dl_type wins over type. A blank type or "admin_notification" skips the deep link
        // entirely and keeps any earlier pendingDeepLink.
        if (!dlType.isNullOrBlank() && dlType != "admin_notification") {
            val dlVideoId  = intent?.getStringExtra("dl_video_id")
                ?: intent?.getStringExtra("video_id")
            val dlSubjectId = intent?.getStringExtra("dl_subject_id")
                ?: intent?.getStringExtra("subject_id")
            // Int.MIN_VALUE marks a missing int extra, which falls back to a parsed subject_type
            // string and then to 1. Example: no dl_subject_type and subject_type "2" gives 2;
            // subject_type "x" gives 1.
            val dlSubjectType = intent?.getIntExtra("dl_subject_type", Int.MIN_VALUE)
                ?.takeIf { it != Int.MIN_VALUE }
                ?: intent?.getStringExtra("subject_type")?.toIntOrNull()
                ?: 1
            // Unknown types and types whose id is missing or blank yield null, which clears an
            // earlier pending deep link. Example: type "movie", subject_id "abc" and no subject
            // type give Movie("abc", 1).
            pendingDeepLink = when (dlType) {
                "trial_granted"  -> DeepLinkTarget.Home
                "coins_added"    -> DeepLinkTarget.CoinStore
                "youtube_video"  -> dlVideoId  ?.let { if (it.isNotBlank()) DeepLinkTarget.YoutubeVideo(it)        else null }
                "movie"          -> dlSubjectId?.let { if (it.isNotBlank()) DeepLinkTarget.Movie(it, dlSubjectType) else null }
                "short"          -> dlSubjectId?.let { if (it.isNotBlank()) DeepLinkTarget.Short(it)             else null }
                "music"          -> dlVideoId  ?.let { if (it.isNotBlank()) DeepLinkTarget.Music(it)             else null }
                else             -> null
            }
            Log.d("MainActivity", "handleIntent: type=$dlType videoId=$dlVideoId subjectId=$dlSubjectId subjectType=$dlSubjectType -> $pendingDeepLink")
        }
    }

    override fun onResume() {
        super.onResume()
        applyDarkSystemBars()
        // Sync app_privilege from server on every resume.
        lifecycleScope.launch {
            // No token gives null and keeps the current privilege; any exception sets FREE. The
            // banner and pols values below are refreshed whatever the outcome.
            val result = try {
                val token = sessionManager.getAccessToken()
                if (!token.isNullOrEmpty()) {
                    sessionManager.fetchAndCacheVerificationStatus(token)
                } else null
            } catch (e: Exception) {
                Log.e("MainActivity", "Failed to sync app_privilege on resume: ${e.message}")
                AppPrivilege.FREE
            }
            result?.let { AppPrivilege.current.value = it }
            AppPrivilege.bannerText.value = sessionManager.getBannerText()
            AppPrivilege.polsText.value = sessionManager.getPolsText()
            AppPrivilege.bannerVisible.value = sessionManager.getBannerVisible()
            AppPrivilege.polsVisible.value = sessionManager.getPolsVisible()
        }

        // On every resume: re-fetch the server theme.
        lifecycleScope.launch {
            // A theme from the server is saved and then applied. A null theme or any exception
            // applies the default name instead, and nothing is saved.
            val themeName = try {
                val response = Retrofit.apiService.getUiConfig()
                val serverTheme = response.data?.theme
                if (serverTheme != null) {
                    sessionManager.saveServerTheme(serverTheme)
                    serverTheme
                } else {
                    AppTheme.DEFAULT_THEME_NAME
                }
            } catch (e: Exception) {
                AppTheme.DEFAULT_THEME_NAME
            }
            AppTheme.applyTheme(themeName)
        }

        // On every resume: refresh update state while it is Idle, Available or
        // ReadyToInstall. Skipped while Downloading or WaitingForPermission.
        if (updateDialogState is UpdateDialogState.Idle
            || updateDialogState is UpdateDialogState.Available
            || updateDialogState is UpdateDialogState.ReadyToInstall
        ) {
            // resolveUpdateState suspends on the network, so it runs in lifecycleScope instead of
            // blocking the resume.
            lifecycleScope.launch {
                resolveUpdateState()
            }
        }
    }

    /**
     * The drain keeps running in the background, because lifecycleScope is cancelled only on
     * destroy.
     */
    override fun onStop() {
        super.onStop()
        // Drain pending analytics events while going to the background
        lifecycleScope.launch {
            analyticsTracker.drainAll(isRealTime = false)
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        Log.d("MainActivity", "onPictureInPictureModeChanged: isInPipMode=$isInPictureInPictureMode")
    }

    // ── Update logic ──────────────────────────────────────────────────────────

    /**
     * Determines what to show on the home screen based on the combination of
     * the server update record and any APK already on disk.
     *
     * Decision matrix:
     *   Server says disabled / no update → delete any cached APK, state unchanged
     *   Optional update that is snoozed → skip
     *   Cached APK on disk matches server version → ReadyToInstall (so Install works after restart)
     *   Cached APK on disk is an older version → delete it → Available
     *   No cached APK → Available
     */
    suspend fun resolveUpdateState() {
        // The version code is -1 when none was recorded. The file counts only if it exists and is
        // over 1 MiB (1,048,576 bytes), so smaller files are treated as no cache.
        val dto         = appUpdateManager.fetchUpdate()
        val cachedApkVc = appUpdateManager.prefs().getInt("cached_apk_version_code", -1)
        val apkFile     = appUpdateManager.cachedApkFile().takeIf {
            it.exists() && it.length() > 1_048_576L
        }

        // ── Decision tree ──────────────────────────────────────────────────────
        Log.d("MainActivity", "◆ RESOLVE UPDATE STATE")
        Log.d("MainActivity", "  server_update    : ${dto?.let { "v${it.versionName} (code=${it.versionCode}, forced=${it.isForced})" } ?: "none"}")
        Log.d("MainActivity", "  cached_apk       : ${if (apkFile != null) "exists — v$cachedApkVc (${apkFile.length() / 1024} KB)" else "none"}")

        // A null record deletes any counted cached file but leaves updateDialogState as it was.
        if (dto == null) {
            if (apkFile != null) {
                Log.d("MainActivity", "  → server disabled/no update — deleting stale cached APK v$cachedApkVc")
                appUpdateManager.deleteCachedApk()
            } else {
                Log.d("MainActivity", "  → no update, no cache — nothing to do")
            }
            return
        }

        // ── Snooze guard (optional updates only) ──────────────────────────────
        val serverVc = dto.versionCode ?: -1
        // A missing server code becomes -1. Example: optional update 43 snoozed for 43 returns
        // here with no change, while a forced 43 clears the snooze and goes on.
        if (!dto.isForced && appUpdateManager.isSnoozed(serverVc)) {
            Log.d("MainActivity", "  → update v$serverVc is snoozed (optional) — skipping dialog")
            return
        }
        // Forced updates always clear any snooze
        if (dto.isForced) {
            appUpdateManager.clearSnooze()
            Log.d("MainActivity", "  → forced update — cleared any snooze")
        }

        when {
            // Example: server 42 with cached 42 and a counted file gives ReadyToInstall; server 43
            // with cached 42 deletes the file and gives Available; no counted file, or a cached
            // code above the server's, gives Available and deletes nothing.
            apkFile != null && cachedApkVc == serverVc -> {
                Log.d("MainActivity", "  → cached APK v$cachedApkVc matches server → ReadyToInstall")
                updateDialogState = UpdateDialogState.ReadyToInstall(dto)
            }
            apkFile != null && serverVc > cachedApkVc -> {
                // Newer version on server — discard stale cached APK, show the update dialog
                Log.d("MainActivity", "  → server v$serverVc > cached v$cachedApkVc → clearing old APK, showing Idle")
                appUpdateManager.deleteCachedApk()
                updateDialogState = UpdateDialogState.Available(dto)
            }
            else -> {
                // No usable cached APK on disk — show the update dialog.
                Log.d("MainActivity", "  → no valid cached APK → showing Idle for v${dto.versionName}")
                updateDialogState = UpdateDialogState.Available(dto)
            }
        }
    }

    /** Installs the cached APK, or waits for the unknown-sources permission if it is not granted yet. */
    fun handleInstall() {
        // Without the permission, only ReadyToInstall moves to WaitingForPermission and every
        // other state is left unchanged; this method does not open the settings screen.
        if (!appUpdateManager.hasInstallPermission()) {
            val current = updateDialogState
            if (current is UpdateDialogState.ReadyToInstall) {
                updateDialogState = UpdateDialogState.WaitingForPermission(current.dto)
            }
            return
        }
        // With the permission granted, install starts at once and the dialog returns to Idle.
        appUpdateManager.startInstall(this)
        updateDialogState = UpdateDialogState.Idle
    }

    /** Starts the update download from the current Available state. */
    fun handleUpdateNow() {
        // Acts only from Available. A null apkUrl returns with the state unchanged, and a null
        // name or code is sent as "" or -1.
        val state = updateDialogState
        if (state !is UpdateDialogState.Available) return
        val dto = state.dto
        val url = dto.apkUrl ?: return
        updateDialogState = UpdateDialogState.Downloading(dto = dto)
        startService(
            AppUpdateDownloadService.buildStartIntent(
                context     = this@MainActivity,
                url         = url,
                versionName = dto.versionName ?: "",
                versionCode = dto.versionCode ?: -1,
            )
        )
    }

    /**
     * Action strings shared by the intent handling in handleIntent and the PiP receiver's filter.
     */
    companion object {
        const val ACTION_OPEN_MUSIC = "com.albelia.app.OPEN_MUSIC"
        const val ACTION_OPEN_RADIO = "com.albelia.app.OPEN_RADIO"
        const val ACTION_PIP_PLAY_PAUSE = "com.albelia.app.pip.play_pause"
    }

}
