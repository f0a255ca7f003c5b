/*
 * Tests the status saver and its settings view models, built from MainActivity, over files placed
 * in two status folders through ExternalStorageDocumentsStub. setUp installs that stub, writes
 * a.jpg, b.mp4 and .nomedia into the WhatsApp folder and c.png into the Business folder, then
 * builds an activity. Every activity built is kept so that tearDown can destroy it. Most tests
 * call grantBoth, which hands each folder's tree URI to the view model in turn and waits for the
 * scans. They then act through StatusEvent values and poll uiState with the local waitFor.
 */
package com.albelia.app.presentation.whatsapp

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.catalog.WhatsAppInstance
import app.notifications.StorageAccessGranted
import catalog.MediaType
import com.albelia.app.App
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.di.PreferencesModule
import com.albelia.app.presentation.settings.WhatsAppSettingsViewModel
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.albelia.stubs.ExternalStorageDocumentsStub
import com.albelia.stubs.ExternalStorageDocumentsStub.Companion.BUSINESS_STATUSES
import com.albelia.stubs.ExternalStorageDocumentsStub.Companion.WHATSAPP_STATUSES
import com.albelia.stubs.StubBackend
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.runners.MethodSorters
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.AutoSaveToggled
import settings.ShareStatusesToggled
import status.StatusEvent

/**
 * The status saver's view models as the app's component builds them, over status files on the
 * device's shared storage reached through folder grants (the storage stand-in in stubs/device).
 */
@RunWith(RobolectricTestRunner::class)
// The status preferences' DataStore outlives a test in this process, and the settings screen's
// collector of it stalls the later tests' edits: the settings test runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StatusSaverTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "status-device")
        ExternalStorageDocumentsStub.install(app)
        ExternalStorageDocumentsStub.putFile(WHATSAPP_STATUSES, "a.jpg")
        ExternalStorageDocumentsStub.putFile(WHATSAPP_STATUSES, "b.mp4")
        ExternalStorageDocumentsStub.putFile(WHATSAPP_STATUSES, ".nomedia")
        ExternalStorageDocumentsStub.putFile(BUSINESS_STATUSES, "c.png")
        activity = newActivity()
    }

    /**
     * Every controller built is kept here so tearDown can take each one through pause, stop and
     * destroy; the cache test adds a second one.
     */
    private val activities = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    /**
     * Builds and fully sets up a MainActivity and records its controller before returning the
     * activity.
     */
    private fun newActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().also { activities.add(it) }.get()

    @After
    fun tearDown() {
        // The view models' collectors of the shared status preferences end with their activity.
        activities.forEach { it.pause().stop().destroy() }
        StubBackend.stop()
    }

    /**
     * Polls the condition for up to 10 seconds. Each round advances the main looper's clock by 20
     * ms and also sleeps 20 ms of real time, so both main-thread posts and background work can
     * progress. On timeout, check throws, and what() is evaluated only then, so callers can pass
     * the current uiState lazily.
     */
    private fun waitFor(what: () -> Any, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for ${what()}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * The provider is keyed on the setUp activity, so repeated calls in one test return the same
     * StatusViewModel.
     */
    private fun statusViewModel() = ViewModelProvider(activity)[StatusViewModel::class.java]

    /** Grants both folders as the folder picker would, and waits for the scan they start. */
    private fun grantBoth(vm: StatusViewModel) {
        vm.onEvent(StatusEvent.StorageAccessGranted(WhatsAppInstance.WHATSAPP, ExternalStorageDocumentsStub.treeUri(WHATSAPP_STATUSES)))
        // one picker after the other: the first grant's scan (Business not granted yet) ends before the second starts
        waitFor({ vm.uiState.value }) { vm.uiState.value.run { errorMessage != null && !isScanning } }
        // When the second grant's scan ends, both lists are filled; the WhatsApp list holds two
        // entries because .nomedia is not listed.
        vm.onEvent(StatusEvent.StorageAccessGranted(WhatsAppInstance.BUSINESS, ExternalStorageDocumentsStub.treeUri(BUSINESS_STATUSES)))
        waitFor({ vm.uiState.value }) { vm.uiState.value.run { whatsAppStatuses.size == 2 && businessStatuses.size == 1 && !isScanning } }
    }

    @Test
    fun scanListsBothAppsStatusesOnTheirTabs() {
        val vm = statusViewModel()
        grantBoth(vm)
        val state = vm.uiState.value
        assertTrue(state.hasWhatsAppAccess && state.hasBusinessAccess && state.isWhatsAppInstalled)
        // Types follow the extensions, jpg as IMAGE and mp4 as VIDEO; comparing sets keeps the
        // check independent of scan order.
        assertEquals(setOf("a.jpg" to MediaType.IMAGE, "b.mp4" to MediaType.VIDEO), state.whatsAppStatuses.map { it.name to it.type }.toSet())
        // SwitchTab changes which list currentStatuses returns, here the single Business file.
        vm.onEvent(StatusEvent.SwitchTab(WhatsAppInstance.BUSINESS))
        assertEquals(listOf("c.png"), vm.uiState.value.currentStatuses.map { it.name })
        assertTrue(vm.uiState.value.currentStatuses.all { it.instance == WhatsAppInstance.BUSINESS })
    }

    @Test
    fun selectionAndPreview() {
        val vm = statusViewModel()
        grantBoth(vm)
        // Takes the two WhatsApp statuses in whatever order the scan gave; nothing below depends
        // on that order.
        val (first, second) = vm.uiState.value.whatsAppStatuses
        vm.onEvent(StatusEvent.SelectItem(first.id))
        assertEquals(setOf(first.id), vm.uiState.value.selectedIds)
        assertTrue(vm.uiState.value.isSelectionMode)
        // Selecting the same id again toggles it off, and an empty selection ends selection mode.
        vm.onEvent(StatusEvent.SelectItem(first.id))
        assertFalse(vm.uiState.value.isSelectionMode)
        vm.onEvent(StatusEvent.SelectAll)
        assertEquals(setOf(first.id, second.id), vm.uiState.value.selectedIds)
        vm.onEvent(StatusEvent.DeselectAll)
        assertTrue(vm.uiState.value.selectedIds.isEmpty())
        vm.onEvent(StatusEvent.PreviewItem(second.id))
        assertEquals(second, vm.uiState.value.previewItem)
        // An empty id matches no item, which clears the preview.
        vm.onEvent(StatusEvent.PreviewItem(""))
        assertNull(vm.uiState.value.previewItem)
    }

    @Test
    fun downloadCopiesTheSelectedAndCountsIt() {
        val vm = statusViewModel()
        grantBoth(vm)
        // The count is read first so that the check below holds whatever earlier tests left in the
        // shared DataStore.
        val before = downloadsCount()
        vm.onEvent(StatusEvent.SelectAll)
        vm.onEvent(StatusEvent.DownloadSelected)
        // Ends either when the download has finished and cleared the selection or when an error
        // appears; the assertNull after it tells the two apart.
        waitFor({ vm.uiState.value }) { vm.uiState.value.run { !isDownloading && selectedIds.isEmpty() || errorMessage != null } }
        assertNull(vm.uiState.value.errorMessage)
        val saved = File(Environment.getExternalStorageDirectory(), "Pictures/Media Saver/WhatsApp_Statuses")
        assertEquals(setOf("a.jpg", "b.mp4"), saved.list()!!.toSet())
        // The copy is expected to hold its own file name as content, so this checks that bytes
        // were copied and not only that a file was created.
        assertEquals("b.mp4", saved.resolve("b.mp4").readText())
        // Two files were saved but the count grows by one: a single download action counts once,
        // however many files it saves.
        assertEquals(before + 1, downloadsCount())
    }

    private fun downloadsCount() = runBlocking {
        // Reads downloads_count straight from the status DataStore that PreferencesModule
        // provides; a missing key counts as 0.
        PreferencesModule.provideStatusPreferencesDataStore(app).data.first()[intPreferencesKey("downloads_count")] ?: 0
    }

    /**
     * Path of a file in the WhatsApp status folder on external storage, for checking what a delete
     * left behind.
     */
    private fun whatsAppFile(name: String) = File(Environment.getExternalStorageDirectory(), WHATSAPP_STATUSES).resolve(name)

    @Test
    fun deleteAsksThenDeletesTheSelectedThroughTheGrant() {
        val vm = statusViewModel()
        grantBoth(vm)
        vm.onEvent(StatusEvent.SelectAll)
        // DeleteSelected only asks for confirmation; nothing is removed until ConfirmDelete.
        vm.onEvent(StatusEvent.DeleteSelected)
        assertTrue(vm.uiState.value.isConfirmingDelete)
        vm.onEvent(StatusEvent.ConfirmDelete)
        waitFor({ vm.uiState.value }) { vm.uiState.value.run { !isDeleting && selectedIds.isEmpty() } }
        assertNull(vm.uiState.value.errorMessage)
        assertFalse(whatsAppFile("a.jpg").exists() || whatsAppFile("b.mp4").exists())
        // .nomedia was never listed, so it was not selected and survives the delete.
        assertTrue(whatsAppFile(".nomedia").exists())
        // The deleted files also disappear from the listed statuses.
        assertTrue(vm.uiState.value.whatsAppStatuses.isEmpty())
    }

    @Test
    fun cancellingTheDeleteLeavesTheFilesInPlace() {
        val vm = statusViewModel()
        grantBoth(vm)
        vm.onEvent(StatusEvent.SelectAll)
        vm.onEvent(StatusEvent.DeleteSelected)
        vm.onEvent(StatusEvent.CancelDelete)
        // Idles the main looper for half a second, so a delete, had one started, would have had
        // time to run before the files are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(vm.uiState.value.isConfirmingDelete || vm.uiState.value.isDeleting)
        assertTrue(whatsAppFile("a.jpg").exists() && whatsAppFile("b.mp4").exists())
    }

    @Test
    fun settingsStoreTheChoicesAndTheGrant() {
        val vm = ViewModelProvider(activity)[WhatsAppSettingsViewModel::class.java]
        waitFor({ vm.uiState.value }) { !vm.uiState.value.isLoading }
        // The default save location is the same folder the download test reads its copies from.
        assertEquals("Pictures/Media Saver/WhatsApp_Statuses", vm.uiState.value.saveLocation)
        vm.onEvent(ShareStatusesToggled(true))
        vm.onEvent(AutoSaveToggled(true))
        waitFor({ vm.uiState.value }) { vm.uiState.value.shareStatusesEnabled && vm.uiState.value.autoSaveEnabled }
        // The intent for granting a folder opens the document-tree picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, vm.getStorageAccessIntent(WhatsAppInstance.BUSINESS).action)
        // Here the grant goes through the settings view model's own StorageAccessGranted event
        // rather than the StatusEvent one.
        vm.onEvent(StorageAccessGranted(WhatsAppInstance.WHATSAPP, ExternalStorageDocumentsStub.treeUri(WHATSAPP_STATUSES)))
        // Passes once whatsapp_uri is present in the status DataStore.
        waitFor({ "the stored grant" }) { runBlocking { PreferencesModule.provideStatusPreferencesDataStore(app).data.first()[stringPreferencesKey("whatsapp_uri")] } != null }
        // The status screen opened afterwards finds the grant.
        val status = statusViewModel()
        waitFor({ status.uiState.value }) { status.uiState.value.hasWhatsAppAccess }
        // Only the WhatsApp folder was granted in this test, so Business has no access.
        assertFalse(status.uiState.value.hasBusinessAccess)
    }

    @Test
    fun aFolderWithoutGrantIsReportedAndTheGrantedOneStillShows() {
        val vm = statusViewModel()
        // Only WhatsApp is granted, so a scan fails for Business while still listing the WhatsApp
        // files.
        vm.onEvent(StatusEvent.StorageAccessGranted(WhatsAppInstance.WHATSAPP, ExternalStorageDocumentsStub.treeUri(WHATSAPP_STATUSES)))
        // the screen's own first scan and the grant's scan may overlap: wait for the state they both end in
        waitFor({ vm.uiState.value }) {
            vm.uiState.value.run {
                !isScanning && errorMessage == "Scan failed: Storage access not granted for BUSINESS" &&
                    whatsAppStatuses.map { it.name }.toSet() == setOf("a.jpg", "b.mp4")
            }
        }
        // ClearError takes effect at once, so the message is checked without waiting.
        vm.onEvent(StatusEvent.ClearError)
        assertNull(vm.uiState.value.errorMessage)
    }

    @Test
    fun aFolderThatCannotBeReadFallsBackToTheCache() {
        // A first screen with both folders granted fills the cache that the new screen below
        // starts from.
        grantBoth(statusViewModel())
        // Both folders go, so no scan rewrites the cache while the failed one reads it.
        File(Environment.getExternalStorageDirectory(), WHATSAPP_STATUSES).deleteRecursively()
        File(Environment.getExternalStorageDirectory(), BUSINESS_STATUSES).deleteRecursively()
        // A new screen starts from the cache and its scan fails on the missing folder.
        val vm = ViewModelProvider(newActivity())[StatusViewModel::class.java]
        // Two WhatsApp statuses show although their folder is gone, so they can only come from the
        // cache.
        waitFor({ vm.uiState.value }) { vm.uiState.value.whatsAppStatuses.size == 2 }
        vm.onEvent(StatusEvent.Refresh)
        waitFor({ vm.uiState.value }) { vm.uiState.value.errorMessage != null && !vm.uiState.value.isScanning }
        // The deleted folder's URI gives this message, and both lists keep their cached entries.
        assertEquals("Scan failed: Storage URI is invalid or revoked", vm.uiState.value.errorMessage)
        assertEquals(setOf("a.jpg", "b.mp4"), vm.uiState.value.whatsAppStatuses.map { it.name }.toSet())
        assertEquals(listOf("c.png"), vm.uiState.value.businessStatuses.map { it.name })
    }
}
