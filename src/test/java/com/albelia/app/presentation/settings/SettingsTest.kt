/*
 * Drives the settings and notification-topic view models that ViewModelProvider hands out for
 * MainActivity, with the app pointed at the stub backend and a fixed ANDROID_ID. Each test sends
 * events through onEvent or a trigger method. It then polls the view model's state flow until the
 * expected values appear, and only then checks the stored side: the DataStore-backed preference
 * classes, the session manager, or what PushStub recorded. setUp sets the base URL property and
 * the device id before it builds the activity, so whatever the activity's setup starts already
 * sees both.
 */
package com.albelia.app.presentation.settings

import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.notifications.AutoMiniPlayerOnCloseChanged
import app.notifications.BackgroundPlayChanged
import app.notifications.CategoryGridColumnsChanged
import app.notifications.ClearPasscodeRequested
import app.notifications.DefaultQualityChanged
import app.notifications.FirstHalfToggled
import app.notifications.MaxConcurrentDownloadsChanged
import app.notifications.RecordingStopsOnCloseChanged
import app.notifications.SetPlayerOrientation
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.Retrofit
import com.albelia.app.core.datastore.NotificationPreferences
import com.albelia.app.core.datastore.PlayerOrientation
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.repository.ShareConfigRepository
import com.albelia.stubs.PushStub
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The settings and notification topics screens' view models, built by the app's own component. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Read on each access rather than stored, so it resolves to the application Robolectric
     * created for the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // StubBackend.start() returns the base URL that the property is set to; tearDown stops the
        // backend again after every test.
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        // The clear-passcode test reads PushStub.clearedPasscodes with this same device id, so the
        // two strings must stay equal.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "settings-device")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    /**
     * Delegates to the shared waitFor with stepMs = 0; the label only names what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 0, condition = cond)

    /**
     * The provider is keyed on the activity, so repeated calls within one test return the same
     * SettingsViewModel instance.
     */
    private fun settings() = ViewModelProvider(activity)[SettingsViewModel::class.java]

    @Test
    fun everyPlayerSettingIsSavedAndReadBack() = runBlocking {
        val vm = settings()
        // Each event changes one player setting. The wait below passes only once all seven have
        // reached state, whatever order the saves finish in.
        vm.onEvent(SetPlayerOrientation(PlayerOrientation.LANDSCAPE))
        vm.onEvent(RecordingStopsOnCloseChanged(true))
        vm.onEvent(CategoryGridColumnsChanged(3))
        vm.onEvent(BackgroundPlayChanged(true))
        vm.onEvent(MaxConcurrentDownloadsChanged(2))
        vm.onEvent(DefaultQualityChanged(720))
        vm.onEvent(AutoMiniPlayerOnCloseChanged(false))
        waitFor("the saved settings") {
            vm.state.value.let {
                it.playerOrientation == PlayerOrientation.LANDSCAPE && it.recordingStopsOnClose && it.categoryGridColumns == 3 &&
                    it.backgroundPlayEnabled && it.maxConcurrentDownloads == 2 && it.defaultQuality == 720 && !it.autoMiniPlayerOnClose
            }
        }
        // A fresh PlayerPreferences reads back the persisted values, which shows the settings
        // reached storage and not just the view model's state.
        val stored = PlayerPreferences(app)
        assertEquals(720, stored.defaultQuality.first())
        assertEquals(PlayerOrientation.LANDSCAPE, stored.playerOrientation.first())
    }

    @Test
    fun clearPasscodeFreesItAtTheBackendAndForgetsItHere() = runBlocking {
        // The session is saved before the view model is created, and the wait below confirms the
        // view model picked it up before the clear is sent.
        activity.sessionManager.savePasscodeSession("tok-1", "123456", "2030-01-01")
        val vm = settings()
        waitFor("the passcode") { vm.state.value.hasPasscode }
        vm.onEvent(ClearPasscodeRequested)
        waitFor("the cleared passcode") { !vm.state.value.hasPasscode }
        // The stub records the freed passcode under the device id set in setUp.
        assertEquals("123456", PushStub.clearedPasscodes["settings-device"])
        assertEquals(false, activity.sessionManager.hasPasscode.first())
    }

    @Test
    fun shareAppGivesTheBackendsTextElseTheBuiltInOne() = runBlocking {
        val vm = settings()
        // Unconfined: the collector subscribes before this line returns.
        val shared = CoroutineScope(Dispatchers.Unconfined).async { vm.shareAppEvent.first() }
        // triggerShareApp emits on shareAppEvent, and the already-subscribed collector completes
        // with that first value.
        vm.triggerShareApp()
        waitFor("the share text") { shared.isCompleted }
        // While the backend has app_share_text, the emitted text is exactly that setting.
        assertEquals(PushStub.settings["app_share_text"], shared.await())

        // Without the setting, ShareConfigRepository answers with its built-in text, which is
        // matched by a phrase it contains.
        PushStub.settings.remove("app_share_text")
        assertTrue(ShareConfigRepository(Retrofit.apiService).get().appShareText.contains("the ultimate streaming app"))
    }

    @Test
    fun whatsappSupportShowsTheBackendsContactAndChatLink() {
        val vm = settings()
        // whatsappSupportConfig stays null until the backend's support settings arrive.
        waitFor("the support contact") { vm.whatsappSupportConfig.value != null }
        val support = vm.whatsappSupportConfig.value!!
        assertEquals("+255 700 000 000", support.whatsappNumber)
        // The link is checked only by its prefix: the chat address with the number in digits, then
        // the start of the prefilled text.
        assertTrue(support.whatsappUrl!!.startsWith("https://wa.me/255700000000?text=Habari"))
    }

    @Test
    fun turningATopicOffIsSavedAndUnsubscribedWhileTheUserStaysOnTheFreeTopic() = runBlocking {
        // Built through the same provider, so it comes from the app's own component like the
        // settings view model.
        val vm = ViewModelProvider(activity)[NotificationManagerViewModel::class.java]
        waitFor("the stored topics") { !vm.state.value.isLoading }
        // Clearing the log makes sure the messages checked below come from this toggle and not
        // from the screen's first load.
        ShadowLog.clear()
        vm.onEvent(FirstHalfToggled(false))
        waitFor("the switch") { !vm.state.value.firstHalfEnabled }
        // The stored value under football_first_half is read through a fresh
        // NotificationPreferences.
        assertEquals(false, NotificationPreferences(app).getAllPreferences()["football_first_half"])
        // No Firebase project here: the real client's call fails and is logged, as the code handles it.
        waitFor("the topic calls") {
            // Both messages must appear: one for leaving the toggled topic and one for joining
            // free_users.
            ShadowLog.getLogsForTag("FcmTopicManager").map { it.msg }.let { logs ->
                "❌ Failed to unsubscribe from topic: football_first_half" in logs && "❌ Failed to subscribe to topic: free_users" in logs
            }
        }
    }
}
