/*
 * Drives the reels player view model, obtained through Hilt, against StubBackend's posts and
 * comments. The feed is seeded from post r1 and paged until only repeats come back. The test then
 * covers comment pages, the share event, and a download seen through the app's download manager.
 * WorkManager is reset before the activity is built, and results are polled with waitFor.
 */
package com.albelia.app.presentation.reels

import com.albelia.app.resetWorkManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.presentation.youtube.DownloadManagerEntryPoint
import com.albelia.app.waitFor
import com.albelia.stubs.StubBackend
import dagger.hilt.EntryPoints
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The reels player through the view model Hilt builds, against the stand-in's posts and comments. */
@RunWith(RobolectricTestRunner::class)
class ReelsPlayerTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        resetWorkManager()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = StubBackend.stop()

    @Test
    fun feedFromAPostWithMorePostsCommentsShareAndDownload() {
        val vm = ViewModelProvider(activity)[ReelsPlayerViewModel::class.java]
        vm.loadInitialPost("r1")
        // The seed, its author's other post, then a prefetched page of recommendations.
        waitFor("the feed") { vm.uiState.value.posts.map { it.postId } == listOf("r1", "r2", "r3", "r4") }
        // Moving to page 2 requests the next page; that page adds nothing new, so paging ends and
        // the feed stays at 4 posts.
        vm.onPageChanged(2)
        // The next page holds only posts already shown, which ends paging.
        waitFor("the end of the feed") { !vm.uiState.value.hasMore }
        assertEquals(4, vm.uiState.value.posts.size)

        vm.onPageChanged(0)
        vm.toggleComments()
        // The first comment page holds two comments, and loadMoreComments adds c3, after which no
        // more pages remain.
        waitFor("comments") { vm.uiState.value.comments.size == 2 && !vm.uiState.value.isCommentsLoading }
        vm.loadMoreComments()
        waitFor("more comments") { vm.uiState.value.comments.map { it.commentId } == listOf("c1", "c2", "c3") }
        assertFalse(vm.uiState.value.commentsHasMore)

        var shared = false
        // The collector is launched before triggerShare, so it is already subscribed when the
        // share event is emitted.
        vm.viewModelScope.launch { vm.shareEvent.first(); shared = true }
        vm.triggerShare()
        waitFor("share") { shared }
        assertEquals(true, vm.uiState.value.shareConfigText.contains("@zuri Sunset over Zanzibar"))

        vm.downloadCurrentReel()
        // The download manager is fetched through Hilt's entry point, and the download is
        // recognised by its @zuri title.
        val downloads = EntryPoints.get(activity.application, DownloadManagerEntryPoint::class.java).downloadManager()
        waitFor("the download") { runBlocking { downloads.observeDownloads().first() }.any { it.title == "@zuri" } }
    }
}
