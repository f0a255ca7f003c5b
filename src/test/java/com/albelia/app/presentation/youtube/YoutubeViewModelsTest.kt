/*
 * Exercises the YouTube view models that Hilt builds for MainActivity against a StubBackend. Setup
 * points both the backend URL property and NewPipe's YouTube URL property at that server, the
 * latter under its youtube path. Tests set YoutubeStub.backendDown to make backend calls fail, so
 * the NewPipe fallback path runs. Each activity built through the activity() helper is recorded,
 * and tearDown takes each one through pause, stop and destroy before stopping the server. Polling
 * here uses a 20 ms step.
 */
package com.albelia.app.presentation.youtube

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.WatchHistoryStore
import com.albelia.app.player.youtube.YoutubePlayerManager.PlayerMode
import com.albelia.app.presentation.youtube.shorts.ShortsViewModel
import com.albelia.stubs.StubBackend
import com.albelia.stubs.YoutubeStub
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.schabi.newpipe.extractor.NewPipe
import player.FeedTab

/** The YouTube view models as Hilt builds them for MainActivity: the player, and the fault paths the lists rest on. */
@RunWith(RobolectricTestRunner::class)
class YoutubeViewModelsTest {
    /**
     * Holds every activity controller the test built, so tearDown can finish each lifecycle.
     */
    private val activities = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        val base = StubBackend.start()
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, base)
        // The NewPipe host is the same server under the youtube path; the media URI checked in the
        // player test sits under that path too.
        System.setProperty(NewPipe.YOUTUBE_URL_PROPERTY, base + "youtube")
    }

    @After
    fun tearDown() {
        // Each controller is taken through pause, stop and destroy, in that order, before the
        // server it talks to is stopped.
        activities.forEach { it.pause().stop().destroy() }
        StubBackend.stop()
    }

    /**
     * setup() takes the activity to resumed, and the controller is recorded before the activity is
     * returned.
     */
    private fun activity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { activities.add(it) }.get()

    /**
     * Passes a 20 ms polling step to the shared waitFor.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.albelia.app.waitFor(what, stepMs = 20, condition = cond)

    @Test
    fun playerOpensVideoPlaysPausesMinimisesAndKeepsLists() {
        val main = activity()
        val vm = ViewModelProvider(main)[YoutubePlayerViewModel::class.java]
        vm.loadVideo("vidNews0001")
        // Waits for both the player and the related list, since the assertions below read each of
        // them.
        waitFor("the stream") { vm.playerManager.getPlayer() != null && vm.playerManager.related.value.isNotEmpty() }
        val player = vm.playerManager.getPlayer()!!
        assertTrue(player.playWhenReady)
        assertEquals("Habari za Leo: Evening News", vm.playerManager.currentVideo.value?.title)
        // The stream chosen for the video is its 360p media file on the stub server.
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/youtube/media/vidNews0001/360p.mp4"))
        // the PiP button's broadcast reaches the player through MainActivity
        vm.playerManager.pause()
        // Sent after the pause above, so the only way playWhenReady turns true again is through
        // MainActivity's handling of the PiP action; setPackage limits the broadcast to this app.
        main.sendBroadcast(Intent(MainActivity.ACTION_PIP_PLAY_PAUSE).setPackage(main.packageName))
        waitFor("play from PiP") { player.playWhenReady }
        vm.minimize()
        assertEquals(PlayerMode.MINI, vm.playerManager.mode.value)
        vm.loadVideo("vidNews0001")
        // Loading the same id while minimised switches the mode back to ACTIVE at once, without
        // waiting.
        assertEquals(PlayerMode.ACTIVE, vm.playerManager.mode.value)
        // Identity check: reopening the current video keeps the same player instance.
        assertTrue(player === vm.playerManager.getPlayer())
        val video = vm.playerManager.currentVideo.value!!
        vm.toggleWatchLater(video)
        vm.createPlaylistWith("Jioni", video)
        // One wait covers both lists: the video is in watch later, and a playlist "Jioni" holds
        // exactly that one video.
        waitFor("the lists") { vm.watchLater.value.any { it.id == video.id } && vm.playlists.value.any { p -> p.name == "Jioni" && p.videos.size == 1 } }
        vm.close()
    }

    @Test
    fun backendDownHomeFeedFallsBackToNewPipe() {
        // Set before the activity exists, so the first home feed load already sees the backend
        // failing.
        YoutubeStub.backendDown = true
        val vm = ViewModelProvider(activity())[YoutubeHomeViewModel::class.java]
        waitFor("the feed") { vm.uiState.value.videos.isNotEmpty() }
        assertNull(vm.uiState.value.error)
        // the trending kiosk's first page, its shorts left out
        assertEquals(3, vm.uiState.value.videos.size)
        vm.loadMore()
        // loadMore appends two videos to the three already shown.
        waitFor("the second page appended") { vm.uiState.value.videos.size == 5 }
    }

    @Test
    fun trendingPagesOnFromTheTrendingKioskWhateverTheTopic() {
        val vm = ViewModelProvider(activity())[YoutubeHomeViewModel::class.java]
        waitFor("the feed") { vm.uiState.value.videos.isNotEmpty() && !vm.uiState.value.isLoading }
        // no Kenyan comedy in the backend's US feed: YouTube's search gives the topic's page
        vm.loadHomeFeed("comedy")
        waitFor("the topic's feed") { vm.uiState.value.videos.map { it.id } == listOf("vidComedy05") }
        vm.loadTrending()
        // Waits for hasMore as well, so loadMore below has a next page to fetch.
        waitFor("trending") { vm.uiState.value.tab == FeedTab.TRENDING && vm.uiState.value.hasMore }
        vm.loadMore()
        waitFor("the next page") { !vm.uiState.value.isLoadingMore }
        // The next page carries no comedy video, so paging follows the trending kiosk and not the
        // earlier topic.
        assertFalse(vm.uiState.value.videos.any { it.id == "vidComedy05" })
    }

    @Test
    fun searchAsksTheBackendThenNewPipe() {
        val vm = ViewModelProvider(activity())[YoutubeHomeViewModel::class.java]
        waitFor("the feed") { vm.uiState.value.videos.isNotEmpty() && !vm.uiState.value.isLoading } // as a person sees it before searching
        vm.search("bongo")
        waitFor("the backend's results") { vm.uiState.value.videos.map { it.id } == listOf("vidSong0007") && !vm.uiState.value.isSearching }
        // The backend's search result has no further page.
        assertFalse(vm.uiState.value.hasMore)
        // the proxy's own form gives the duration text
        assertEquals(listOf("vidSong0007" to "4:05"), vm.uiState.value.videos.map { it.id to it.duration })
        // Switched on between two searches, so the second search must be answered by NewPipe.
        YoutubeStub.backendDown = true
        vm.search("gengetone")
        waitFor("YouTube's own results") { vm.uiState.value.videos.map { it.id } == listOf("vidSong0008") && !vm.uiState.value.isSearching }
        assertNull(vm.uiState.value.error)
        // NewPipe results carry no duration text, unlike the backend's form above, and the error
        // stays null.
        assertEquals(listOf<Pair<String, String?>>("vidSong0008" to null), vm.uiState.value.videos.map { it.id to it.duration })
    }

    @Test
    fun shortsCommentsPageRepliesAndCount() {
        val vm = ViewModelProvider(activity())[ShortsViewModel::class.java]
        vm.fetchCommentCount("shortDnc011")
        // The count arrives through fetchCommentCount alone, before any comments are loaded.
        waitFor("the count") { vm.commentCounts.value["shortDnc011"] == 7 }
        vm.loadComments("shortDnc011")
        waitFor("the first page") { vm.comments.value.size == 4 && !vm.isLoadingComments.value }
        assertTrue(vm.hasMoreComments.value)
        vm.loadMoreComments()
        waitFor("the next page") { vm.comments.value.size == 5 && !vm.isLoadingMoreComments.value }
        // The second page adds one comment, making five, and ends the paging.
        assertFalse(vm.hasMoreComments.value)
        val withReplies = vm.comments.value.first { it.replyCount > 0 }
        vm.loadCommentReplies(withReplies)
        // The replies are looked up by id in the updated list, since the comment is replaced
        // rather than changed in place.
        waitFor("the replies") { vm.comments.value.first { it.id == withReplies.id }.replies.size == 2 }
    }

    @Test
    fun subscriptionSurvivesRestart() {
        val first = ViewModelProvider(activity())[YoutubeChannelViewModel::class.java]
        // A collector is kept on subscriptions in the view model's own scope, the same as the
        // screen does.
        first.viewModelScope.launch { first.subscriptions.collect {} } // as the screen does
        first.loadChannel("UCmuzikiKe0000000000002")
        waitFor("the channel") { first.uiState.value.channel != null }
        first.toggleSubscribe()
        waitFor("the subscription") { first.isSubscribed("UCmuzikiKe0000000000002") }
        // Removed from the list so tearDown does not destroy it again; the next activity gets a
        // new view model, so the subscription can only come from storage.
        activities.removeAt(0).pause().stop().destroy()
        val again = ViewModelProvider(activity())[YoutubeChannelViewModel::class.java]
        again.viewModelScope.launch { again.subscriptions.collect {} }
        waitFor("the stored subscription") { again.isSubscribed("UCmuzikiKe0000000000002") }
    }

    @Test
    fun aChannelsVideosPageOnAfterTheFirstPage() {
        val vm = ViewModelProvider(activity())[YoutubeChannelViewModel::class.java]
        vm.loadChannel("UCalbeliaTv000000000001")
        vm.selectTab("videos")
        // A non-null nextPage means the first page is in and another one exists.
        waitFor("the first page") { vm.uiState.value.tabs["videos"]?.nextPage != null }
        val firstPage = vm.uiState.value.tabs.getValue("videos").items
        vm.loadMore()
        waitFor("the last page") { vm.uiState.value.tabs["videos"]?.nextPage == null }
        val videos = vm.uiState.value.tabs.getValue("videos").items
        // The first page stays as an unchanged prefix, so loadMore appends to it rather than
        // replacing it.
        assertEquals(firstPage, videos.take(firstPage.size))
        assertTrue(videos.size > firstPage.size)
    }

    @Test
    fun downloadOptionsFailureIsShownAndRetried() {
        val vm = ViewModelProvider(activity())[YoutubeHomeViewModel::class.java]
        val missing = YoutubeVideo("noSuchVid99", "Gone")
        vm.fetchDownloadOptions(missing)
        waitFor("the failure") { vm.downloadState.value.error != null }
        assertTrue(vm.downloadState.value.options.isEmpty())
        // a failure is not cached: the next ask goes out again
        vm.fetchDownloadOptions(missing)
        assertTrue(vm.downloadState.value.isLoading)
    }

    @Test
    fun aRewatchedVideoMovesToTheFrontOfTheWatchHistoryWhichKeepsFifty() {
        val vm = ViewModelProvider(activity())[YoutubeHomeViewModel::class.java]
        // A second store over the application context; the test relies on it seeing the history
        // the view model writes.
        val store = WatchHistoryStore(ApplicationProvider.getApplicationContext())
        val videos = (1..51).map { YoutubeVideo("w$it", "Watched $it") }
        // Records w1 through w51 in order, one more than the history keeps, so w51 is the newest
        // entry.
        runBlocking { videos.forEach { store.record(it) } }
        // videos[10] is w11, which stays in the kept fifty after w1 drops out.
        vm.recordWatch(videos[10])
        waitFor("the rewatched video first") { runBlocking { store.history().firstOrNull()?.id } == "w11" }
        val ids = runBlocking { store.history().map { it.id } }
        // The rewatched w11 is now first, followed by the two newest records, w51 and w50.
        assertEquals(listOf("w11", "w51", "w50"), ids.take(3))
        assertEquals(50, ids.size)
        // The rewatch moved w11 rather than adding a second copy, and the size stays at 50.
        assertEquals(1, ids.count { it == "w11" })
    }
}
