/*
 * Checks the music account's linked status, that unlinking stops and empties the player, and that
 * the sign-in activity relinks it. check() asks twice at once, through the dispatch action and
 * through the view model. It returns both answers as a pair once each callback has fired. The
 * sign-in is replayed by hand: the redirect from the test server is fetched, and its cookies are
 * put into CookieManager. Then the WebView client is told the landing page finished.
 */
package com.albelia.app.music

import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.media3.common.Player
import app.dispatch.CheckAuthStatusAction
import com.albelia.app.music.MusicApp.Companion.NYOTA
import com.albelia.app.presentation.auth.YtmLoginActivity
import com.albelia.app.presentation.music.AuthState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The music account: its status, unlink, which stops playback, and the web sign-in, which links it again. */
@RunWith(RobolectricTestRunner::class)
class MusicAccountTest {
    private lateinit var music: MusicApp

    @After fun tearDown() = music.close()

    private fun check(): Pair<Boolean?, Boolean?> {
        var action: Boolean? = null
        var vm: Boolean? = null
        // The action is invoked inside a coroutine on the view model's scope, while the view
        // model's own check runs alongside it.
        music.vm.viewModelScope.launch { CheckAuthStatusAction(music.vm) { action = it }() }
        music.vm.checkMusicAuthStatus { vm = it }
        // Both start as null, so this waits until both callbacks have answered, whichever comes
        // last.
        music.waitFor("the status") { action != null && vm != null }
        return action to vm
    }

    @Test
    fun statusUnlinkStoppingPlaybackAndSignInLinkingAgain() {
        music = MusicApp()
        assertEquals(true to true, check())

        music.vm.playSong(NYOTA)
        // the short tone may already have ended by the time it is looked at
        music.waitFor("playback") { music.vm.mediaController!!.playbackState in listOf(Player.STATE_READY, Player.STATE_ENDED) }
        var unlinked = false
        music.vm.unlinkMusicAuth { unlinked = true }
        music.waitFor("the unlink") { unlinked }
        // Unlinking has returned the controller to idle with its queue cleared.
        assertEquals(Player.STATE_IDLE, music.vm.mediaController!!.playbackState)
        assertEquals(0, music.vm.mediaController!!.mediaItemCount)
        assertFalse(music.state.isPlaying)
        assertEquals(AuthState.Unauthenticated, music.state.authState)
        // Both paths now report the account as not linked.
        assertEquals(false to false, check())
        assertFalse(music.state.isMusicAuthenticated)

        // the web sign-in: the stand-in page sets the cookies and sends the browser on to YouTube Music
        val login = Robolectric.buildActivity(YtmLoginActivity::class.java).setup().get()
        // Walks the view tree level by level: each level holds the children of the previous
        // level's ViewGroups. The sequence ends at the first empty level (ifEmpty turns it into
        // null), and the first WebView found is used.
        val web = generateSequence(listOf<View>(login.window.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<WebView>().first()
        assertEquals(music.url + "ytm/signin", shadowOf(web).lastLoadedUrl)
        val page = URL(music.url + "ytm/signin").openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Set-Cookie headers can be read from this
        // response itself.
        page.instanceFollowRedirects = false
        assertEquals(302, page.responseCode)
        // The Location header is resolved against the server's base URL, so a relative redirect
        // also becomes an absolute landing URL.
        val landing = URL(URL(music.url), page.getHeaderField("Location")).toString()
        // Header names are matched case-insensitively, and every cookie is stored for the landing
        // URL, as the WebView would have done.
        page.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten().forEach { CookieManager.getInstance().setCookie(landing, it) }
        // Robolectric's WebView loads no pages, so the client's onPageFinished is called directly
        // with the landing URL.
        shadowOf(web).webViewClient.onPageFinished(web, landing)
        // its cookies stored, the account is linked
        music.waitFor("the sign-in closing") { login.isFinishing }
        assertEquals(true to true, check())
    }
}
