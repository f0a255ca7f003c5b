/*
 * Runs the whole app under Robolectric as a scriptable device. LaunchMain starts StubBackend,
 * points every configurable base URL at it and hands LaunchApp to Robolectric's runner, whose
 * single launch method prepares device state, starts MainActivity, then executes the steps
 * property one token at a time. Every step ends in the same round: run services the app asked to
 * start, let the looper settle, print started activities and notifications, drop finished screens,
 * and dump the Compose semantics tree. Screen lookups go through roots and find, which search the
 * main window and any other windows, newest first. The shadow classes make audio play at clock
 * pace and separate started services from bound ones.
 */
package com.albelia.app.launch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.awaitCancellation
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.albelia.app.MainActivity
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.data.remote.UpstreamMovieService
import com.albelia.app.service.DreamBoxFirebaseMessagingService
import com.albelia.stubs.StubBackend
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runner.notification.Failure
import org.junit.runner.notification.RunListener
import org.junit.runner.notification.RunNotifier
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * The start command: starts the stand-in backend, launches MainActivity through the app's real Application under Robolectric
 * (with the launch intent of the system property `intent`, if given),
 * prints what the screen shows, then runs the steps given in the system property `steps`
 * (space-separated; `_` in a step stands for a space): `click:TEXT`, `type:FIELD=VALUE`,
 * `wait:MS`, `scroll:TEXT` (see [scrollTo]), `back`, `shot:FILE.png`, `push:TYPE,key=value,...` (a push message, see [push]),
 * `tap:ID` / `action:ID[,N]` (a posted notification's tap / first or Nth-from-0 button), `download:NAME[,audio=NAME]`
 * (a download handed over, see [download]), `pick:FILE` (answers the
 * picker the app opened with that file), printing the screen after each.
 * Not a test (surefire runs only *Test classes); run through [LaunchMain].
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ClockedAudioTrack::class, PartsMediaExtractor::class, StartedServices::class])
class LaunchApp {
    /**
     * The only test, run by LaunchMain; most steps read the token after its first colon with
     * underscores turned to spaces, while push and download take the raw remainder so their own
     * encodings survive.
     */
    @Test
    fun launch() {
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // The same device id is passed to StubBackend.openChallenge in push, so a challenge opens
        // for this device.
        android.provider.Settings.Secure.putString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "robolectric-device")
        // Robolectric's looper never goes idle while an infinite animation runs (a progress spinner):
        // such animations stay at their first frame here.
        @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(NoInfiniteAnimations) }
        // The music service answers the music screens' MediaController, as the system would bind it.
        running[com.albelia.app.service.MusicPlayerService::class.java] = com.albelia.app.music.MusicServiceBinding.install(context as android.app.Application)
        // The device's shared storage with WhatsApp's and WhatsApp Business's status files on it.
        com.albelia.stubs.ExternalStorageDocumentsStub.run {
            // The three files give the status screens two images and one video spread over the two
            // status folders.
            install(context)
            putFile(WHATSAPP_STATUSES, "IMG-20250101-WA0001.jpg")
            putFile(WHATSAPP_STATUSES, "VID-20250101-WA0002.mp4")
            putFile(BUSINESS_STATUSES, "IMG-20250102-WA0003.jpg")
        }
        // The music library's local media as a scan of the device left them (no part of the app fills that table).
        kotlinx.coroutines.runBlocking { com.albelia.app.data.cache.MusicDatabase.getInstance(context).localMediaDao().run {
            // One audio row and one video row, told apart by their MIME types and content URIs.
            insertLocalMedia(app.cache.LocalMedia("7", "voice_note", "", "Recordings", 12, false, 1L, 1L, "content://media/external/audio/media/7", 4_000L, "audio/mp4"))
            insertLocalMedia(app.cache.LocalMedia("8", "clip", "720p", "Camera", 20, true, 2L, 2L, "content://media/external/video/media/8", 90_000L, "video/mp4"))
        } }
        // The radio services answer the radio screen's MediaController and its recorder bind.
        com.albelia.app.presentation.radio.RadioServiceBinding.install(context).let { (playback, recorder) ->
            running[com.albelia.app.service.RadioPlaybackService::class.java] = playback
            // Entries in running make runStartedServices deliver later start commands to these
            // existing controllers instead of building new services.
            running[com.albelia.app.service.RadioRecorderService::class.java] = recorder
        }
        // The launch intent, as a notification's tap or a link starts the app (`intent`, in Intent.toUri's
        // form: intent:#Intent;action=A;S.key=text;i.key=1;B.key=true;end).
        val launch = System.getProperty("intent")?.takeIf { it.isNotEmpty() }?.let { android.content.Intent.parseUri(it, android.content.Intent.URI_INTENT_SCHEME) }
        // A null launch intent leaves Robolectric to use its default intent; setup takes the
        // activity through create, start and resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // Kept in fields so notification taps, started activities and other helpers can reach the
        // activity and its controller.
        this.controller = controller
        val activity = controller.get()
        activityRef = activity
        // 300 ms of looper work without moving the app's clock, so the first dump shows the loaded
        // start screen.
        settle(300)
        dump("start")
        // Blank tokens are dropped, so repeated spaces do no harm; without a steps property only
        // the start screen is printed.
        for (step in System.getProperty("steps").orEmpty().split(' ').filter { it.isNotBlank() }) {
            // Example: click:Sign_in gives arg "Sign in"; a token without a colon, such as back,
            // gives an empty arg.
            val arg = step.substringAfter(':', "").replace('_', ' ')
            when (step.substringBefore(':')) {
                "click" -> (find { text(it) == arg || desc(it) == arg } ?: find { text(it)?.contains(arg) == true })
                    ?.let { clickable(it) }?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                    ?: println("!! nothing clickable shows \"$arg\"")
                "type" -> find { n -> n.config.getOrNull(SemanticsActions.SetText) != null &&
                        (label(n).contains(arg.substringBefore('='))) }
                    ?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(arg.substringAfter('=')))
                    ?: println("!! no text field \"${arg.substringBefore('=')}\"")
                "wait" -> settle(arg.toLong(), passing = true)
                "scroll" -> scrollTo(arg)
                "back" -> ((opened.lastOrNull()?.get() as? androidx.activity.ComponentActivity) ?: activity).onBackPressedDispatcher.onBackPressed()
                "shot" -> shot(activity, File(arg))
                "push" -> push(step.substringAfter(':'))
                "download" -> download(step.substringAfter(':'))
                "tap" -> openNotification(arg.toInt()) { it.contentIntent }
                "action" -> openNotification(arg.substringBefore(',').toInt()) { it.actions?.getOrNull(arg.substringAfter(',', "0").toInt())?.actionIntent }
                "pick" -> shadowOf(activity).nextStartedActivityForResult?.let {
                    // the system's picker, answered with the file FILE (the folder picker: the
                    // shared-storage folder FILE, granted as the system grants it)
                    shadowOf(activity).receiveResult(it.intent, android.app.Activity.RESULT_OK,
                        if (it.intent.action == android.content.Intent.ACTION_OPEN_DOCUMENT_TREE) android.content.Intent()
                            .setData(com.albelia.stubs.ExternalStorageDocumentsStub.treeUri(arg))
                            .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION or android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                        else android.content.Intent().setData(android.net.Uri.fromFile(File(arg).absoluteFile)))
                } ?: println("!! no picker is open")
                else -> println("!! unknown step $step")
            }
            // Services run before settling so their work shares the following 400 ms.
            runStartedServices()
            settle(400)
            // An app screen opened here is a separate window that dialogRoots then picks up, so
            // the dump below includes it.
            printStartedActivities()
            // Notifications posted or updated by the step, as the system's shade would show them.
            printNotifications()
            // A finished screen of the app's own goes, showing the one under it.
            opened.removeAll { c -> c.get().isFinishing.also { if (it) c.pause().stop().destroy() } }
            // The dump is titled with the whole raw token.
            dump(step)
        }
    }

    /**
     * `scroll:TEXT`: scrolls the screen's list, a screenful at a time as a finger would (down, then up),
     * until the element showing TEXT is laid out, then brings it to the list's top.
     */
    private fun scrollTo(arg: String) {
        // Exact text or description first, substring second: the same lookup click uses.
        fun target() = find { text(it) == arg || desc(it) == arg } ?: find { text(it)?.contains(arg) == true }
        // Climbs from a node to the nearest ancestor reporting a vertical scroll range, or null
        // past the root.
        fun list(n: SemanticsNode?): SemanticsNode? =
            if (n == null || n.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null) n else list(n.parent)
        var down = true // down to the list's end, then up to its start
        // At most 80 scroll passes, which bounds the search in long or endless lists.
        repeat(80) {
            val node = target()
            // The target is laid out and sits in no scrolling container, so there is nothing to
            // scroll.
            if (node != null && list(node.parent) == null) return
            // With no target yet, the first scrollable found in the newest window is used.
            val list = list(node?.parent) ?: roots().asReversed().firstNotNullOfOrNull { root ->
                find(root) { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null } }
                ?: return println("!! nothing scrolls to \"$arg\"")
            // The range value before scrolling, compared afterwards to tell whether the list moved
            // at all.
            val before = list.config[SemanticsProperties.VerticalScrollAxisRange].value()
            // With the target laid out, the distance from the list's top to the target's top
            // brings it to the top; otherwise 0.8 of the list's height down or up, so a 640-pixel
            // list moves 512 pixels per pass.
            val by = node?.let { it.boundsInRoot.top - list.boundsInRoot.top } ?: (list.size.height * if (down) 0.8f else -0.8f)
            list.config[SemanticsActions.ScrollBy].action?.invoke(0f, by)
            // passing = true moves the clock so scroll animations finish.
            settle(500, passing = true)
            // One targeted scroll places the element, so the search ends.
            if (node != null) return
            // The list moved, so the next pass keeps the same direction.
            if (list.config[SemanticsProperties.VerticalScrollAxisRange].value() != before) return@repeat
            // The list no longer moves in either direction and the text never appeared.
            if (!down) return println("!! \"$arg\" not in the list")
            // The list stopped moving downward; the search continues back up from there.
            down = false
        }
    }

    /** Robolectric records the services the app starts without running them: run them, as the system would. */
    private fun runStartedServices() {
        // Robolectric's shadow application queues every startService and bindService intent; this
        // loop drains that queue.
        val app = shadowOf(activityRef!!.application)
        while (true) {
            val intent = app.nextStartedService ?: return
            // Robolectric records a bind among them too: a service only bound gets no command.
            if (!StartedServices.started.remove(android.content.Intent.FilterComparison(intent))) continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<android.app.Service>
            // A service already running gets the new command, as on a device.
            running.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }.withIntent(intent).startCommand(0, ++startId)
            // The service name is printed once per delivered command.
            println("=== started ${cls.simpleName}")
        }
    }

    /**
     * Incremented before each use, so the first command gets start id 1, and the count is shared
     * by all services.
     */
    private var startId = 0
    /**
     * Service controllers by class, created once and reused; launch seeds it with the bound music
     * and radio services.
     */
    private val running = mutableMapOf<Class<*>, org.robolectric.android.controller.ServiceController<*>>()

    /**
     * Set by launch; notification taps reach MainActivity through its newIntent.
     */
    private var controller: org.robolectric.android.controller.ActivityController<MainActivity>? = null
    /**
     * Created on the first push and reused, so the service keeps its state between pushes.
     */
    private var pushService: DreamBoxFirebaseMessagingService? = null
    /**
     * The Notification object last printed per id, so only new or replaced notifications and
     * removals are reported.
     */
    private val shownNotifications = mutableMapOf<Int, android.app.Notification>()

    /**
     * Plays the push server: `push:TYPE,key=value,...` hands the messaging service a RemoteMessage
     * with those data entries (values URL-encoded: `+` is a space; `BACKEND/` is the stand-in's
     * base URL); `n.title`, `n.body`, `n.image`
     * go into its notification block, and an empty TYPE sends none. Prints what it posted.
     */
    private fun push(spec: String) {
        // Example: push:offer,n.title=Hi+there,url=BACKEND%2Fx sets type offer, title "Hi there"
        // in the notification block, and url to the base URL followed by x.
        val parts = spec.split(',')
        val bundle = android.os.Bundle()
        // An empty first field leaves type out rather than storing an empty string.
        if (parts[0].isNotEmpty()) bundle.putString("type", parts[0])
        for (part in parts.drop(1)) {
            val key = part.substringBefore('=')
            // A key without = gets an empty value; decoding comes before the BACKEND/
            // substitution, so an encoded slash still matches.
            val value = java.net.URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
                .replace("BACKEND/", System.getProperty(BackendConfig.BASE_URL_PROPERTY).orEmpty())
            // Keys starting with n. are stored under the gcm.n. prefix, where RemoteMessage reads
            // its notification fields from.
            if (key.startsWith("n.")) {
                bundle.putString("gcm.n.e", "1")
                bundle.putString("gcm.n.${key.removePrefix("n.")}", value)
            } else bundle.putString(key, value)
        }
        // The push server sends a passcode challenge because one is open for this device: open it
        // on the running server (LaunchMain's StubBackend, outside Robolectric's sandbox and its copy of the class).
        if (parts[0] == "passcode_challenge" && !bundle.containsKey("challenge_id")) {
            // Robolectric's sandbox loads its own copy of StubBackend whose state is not the
            // running server's, so the call goes through the system class loader; the returned id
            // is stored as a string.
            bundle.putString("challenge_id", ClassLoader.getSystemClassLoader().loadClass(StubBackend::class.java.name)
                .getMethod("openChallenge", String::class.java).invoke(null, "robolectric-device").toString())
        }
        val service = pushService ?: Robolectric.buildService(DreamBoxFirebaseMessagingService::class.java).create().get()
        pushService = service
        // Called directly, the way the messaging library hands over a received message.
        service.onMessageReceived(com.google.firebase.messaging.RemoteMessage(bundle))
        // 600 ms of looper work for the service before the shade is read.
        settle(600)
        printNotifications()
    }

    /**
     * Needs activityRef, which launch sets before any step runs.
     */
    private fun notifications(): android.app.NotificationManager =
        activityRef!!.getSystemService(android.app.NotificationManager::class.java)!!

    private fun printNotifications() {
        val active = notifications().activeNotifications
        (shownNotifications.keys - active.map { it.id }.toSet()).forEach { shownNotifications.remove(it); println("=== notification $it removed") }
        for (posted in active) {
            val n = posted.notification
            // Compared by identity: an update that posts a new Notification object prints again,
            // an unchanged one does not.
            if (shownNotifications[posted.id] === n) continue
            shownNotifications[posted.id] = n
            // A null title is reported as a notification drawn from a custom layout.
            val title = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
            val text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
            // Action titles joined with commas; with no actions the string is empty and no actions
            // part is printed.
            val actions = n.actions?.joinToString { it.title } ?: ""
            println("=== notification ${posted.id} [${n.channelId}] " +
                (if (title == null) "(custom layout) " else "\"$title\" \"$text\" ") +
                (if (actions.isNotEmpty()) "actions: $actions" else ""))
        }
    }

    /** Sends a notification's intent as the system would on a tap: the app's activity gets it as a new intent. */
    private fun openNotification(id: Int, pick: (android.app.Notification) -> android.app.PendingIntent?) {
        // pick selects the PendingIntent: the content intent for tap, or one action's for action,
        // where an index past the end gives null.
        val pending = notifications().activeNotifications.firstOrNull { it.id == id }?.notification?.let(pick)
            ?: return println("!! no notification $id with that intent")
        // The shadow keeps the Intent the PendingIntent was created with.
        val intent = shadowOf(pending).savedIntent
        when {
            // A broadcast goes to the app's receivers; the clipboard's first item is printed
            // afterwards to show what the action left there.
            pending.isBroadcast -> {
                activityRef!!.sendBroadcast(intent)
                settle(200)
                val clip = activityRef!!.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip
                println("=== clipboard: ${clip?.getItemAt(0)?.text}")
            }
            // An intent for MainActivity reaches the running activity through onNewIntent instead
            // of starting a second instance.
            intent.component?.className == MainActivity::class.java.name -> controller!!.newIntent(intent)
            // Started as a plain service, so runStartedServices after this step runs it.
            shadowOf(pending).isService || shadowOf(pending).isForegroundService -> activityRef!!.startService(intent)
            else -> println("=== opens ${intent.action} ${intent.data}")
        }
    }

    /** Activities the app started (share sheet, links), as the system would show them. */
    private fun printStartedActivities() {
        val app = shadowOf(activityRef!!.application)
        while (true) {
            val intent = app.nextStartedActivity ?: return
            @Suppress("DEPRECATION")
            val inner = intent.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT) ?: intent
            // Prints action, data, then EXTRA_TEXT, or else the type and EXTRA_STREAM URI.
            println("=== started activity ${inner.action} ${inner.data ?: ""} ${inner.getStringExtra(android.content.Intent.EXTRA_TEXT)
                ?: inner.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM)?.let { "${inner.type} $it" } ?: ""}")
            // The app's own screens (the downloads screen) open over the main one, as on a device.
            val target = inner.component?.takeIf { it.packageName == activityRef!!.packageName && it.className != MainActivity::class.java.name }
            if (target != null) {
                @Suppress("UNCHECKED_CAST")
                opened += Robolectric.buildActivity(Class.forName(target.className) as Class<android.app.Activity>, inner).setup()
                settle(300) // its first data, as it shows once opened
                // A screen holding a web view then has its page loaded by browse.
                browse(opened.last().get())
            }
        }
    }

    /** A web view of an opened screen loads its page as a browser would: redirects followed, their cookies kept, the last page finished. */
    private fun browse(screen: android.app.Activity) {
        // Walks the view tree one level at a time; ifEmpty returns null to end the sequence once a
        // level has no children.
        val web = generateSequence(listOf<android.view.View>(screen.window.decorView)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<android.webkit.WebView>().firstOrNull() ?: return
        // No web view or no loaded URL leaves the screen as it is.
        var url = shadowOf(web).lastLoadedUrl ?: return
        val cookies = mutableListOf<String>()
        while (true) {
            val page = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            // Redirects are followed by hand so that Set-Cookie headers from every hop are
            // collected.
            page.instanceFollowRedirects = false
            cookies += page.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten()
            // A relative Location resolves against the current URL; a reply outside 300 to 399 or
            // without Location ends the loop, leaving url at the final page.
            url = page.getHeaderField("Location")?.takeIf { page.responseCode in 300..399 }?.let { java.net.URL(java.net.URL(url), it).toString() } ?: break
        }
        // Every collected cookie is set for the final URL.
        cookies.forEach { android.webkit.CookieManager.getInstance().setCookie(url, it) }
        println("=== web page $url")
        // No page content is loaded into the web view; its client only hears that the final URL
        // finished.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        settle(600)
    }

    /**
     * Activities opened over MainActivity, newest last; back goes to the last one, and finished
     * ones are destroyed and removed after each step.
     */
    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<android.app.Activity>>()

    /**
     * Plays a screen handing a download over, while those screens (YouTube, series, music) are
     * outside the build: `download:NAME[,audio=NAME]` gives DownloadManager a 720p YouTube video
     * of the stand-in's file /media/dl/NAME, with a separate audio stream to mux if given.
     */
    private fun download(spec: String) {
        // Example: download:clip.mp4,audio=track.m4a gives the base URL plus media/dl/clip.mp4, id
        // clip, and an audio URL ending in media/dl/track.m4a.
        val base = System.getProperty(BackendConfig.BASE_URL_PROPERTY).orEmpty() + "media/dl/"
        val name = spec.substringBefore(',')
        // Without an audio= part the audio URL is an empty string.
        val audio = spec.substringAfter("audio=", "").let { if (it.isEmpty()) "" else base + it }
        val manager = dagger.hilt.EntryPoints.get(activityRef!!.application, com.albelia.app.presentation.youtube.DownloadManagerEntryPoint::class.java).downloadManager()
        // The name up to its first dot, passed as both the first and the second argument.
        val id = name.substringBefore('.')
        // runBlocking waits for the download call and prints what it returns.
        println("=== download $id: " + kotlinx.coroutines.runBlocking { manager.startYoutubeDownload(id, id, "", base + name, "720p", "mp4", audioUrl = audio) })
        settle(600)
        printNotifications()
    }

    // Lazy lists compose their rows only when laid out: lay each root out before reading it, as a frame would.
    @OptIn(ExperimentalComposeUiApi::class)
    private fun root(): ViewRootForTest? = findRoot(activityRef!!.window.decorView)?.also { it.measureAndLayoutForTest() }

    /**
     * Set by launch before any step; every helper that reads it with !! depends on that.
     */
    private var activityRef: MainActivity? = null

    /** Runs the main looper for [ms]; while [passing], the app's clock moves with it (players, timers), as on a device. */
    private fun settle(ms: Long, passing: Boolean = false) {
        // The loop works in 20 ms slices until ms of real time have passed, and runs at least
        // once.
        val end = System.currentTimeMillis() + ms
        do {
            // idleFor moves the looper's clock 20 ms per slice, firing delayed posts; idle runs
            // only what is due without moving time.
            if (passing) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            else shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives other threads real time to run between slices.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        // A last idle runs whatever the final sleep left queued.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search returning the first ViewRootForTest, the view hosting Compose content.
     */
    private fun findRoot(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * The main window's semantics root comes first and other windows after; find walks this list
     * reversed and dump walks it in order.
     */
    private fun roots(): List<SemanticsNode> =
        listOfNotNull(root()?.semanticsOwner?.unmergedRootSemanticsNode) + dialogRoots()

    /** Dialogs live in their own windows, each a root view of the window manager. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun dialogRoots(): List<SemanticsNode> =
        android.view.WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.mapNotNull { wm.getRootView(it) } }
            .mapNotNull { findRoot(it) }
            .filter { it != root() }
            .onEach { it.measureAndLayoutForTest() }
            .map { it.semanticsOwner.unmergedRootSemanticsNode }

    /**
     * Several text segments are joined with spaces; a node without Text gives null.
     */
    private fun text(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
    private fun desc(n: SemanticsNode) = n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
    /**
     * The label includes all descendants' text, so type:NAME also matches a field whose label sits
     * in a child node.
     */
    private fun label(n: SemanticsNode): String =
        listOfNotNull(text(n), desc(n), n.config.getOrNull(SemanticsProperties.EditableText)?.text).joinToString(" ") +
            n.children.joinToString(" ") { label(it) }

    /**
     * Climbs to the nearest ancestor with OnClick, since the text often sits inside a clickable
     * row.
     */
    private fun clickable(n: SemanticsNode): SemanticsNode? =
        if (n.config.getOrNull(SemanticsActions.OnClick) != null) n else n.parent?.let { clickable(it) }

    /**
     * Newest window first, so a dialog's node wins over the screen under it.
     */
    private fun find(pred: (SemanticsNode) -> Boolean): SemanticsNode? =
        roots().asReversed().firstNotNullOfOrNull { find(it, pred) }

    /**
     * Preorder depth-first, so a matching parent wins over its children.
     */
    private fun find(n: SemanticsNode, pred: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (pred(n)) n else n.children.firstNotNullOfOrNull { find(it, pred) }

    private fun dump(title: String) {
        println("=== screen after $title")
        roots().forEach { dump(it, "") }
    }

    /**
     * Nodes with nothing to print add no indent, which keeps the printed tree shallow.
     */
    private fun dump(n: SemanticsNode, indent: String) {
        val parts = listOfNotNull(
            text(n)?.let { "text=\"$it\"" },
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { "field=\"${it.text}\"" },
            desc(n)?.let { "desc=$it" },
            n.config.getOrNull(SemanticsProperties.ToggleableState)?.let { "toggle=$it" },
            if (n.config.getOrNull(SemanticsActions.OnClick) != null) "clickable" else null,
        )
        if (parts.isNotEmpty()) println(indent + parts.joinToString(" "))
        n.children.forEach { dump(it, if (parts.isNotEmpty()) "$indent  " else indent) }
    }

    private fun shot(activity: MainActivity, out: File) {
        val decor = activity.window.decorView
        // The bitmap takes the activity's decor size, and all windows are drawn into it.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        // Every window in the order it opened (the activity, then dialogs and activities in front), each where it
        // sits, over what is under it dimmed as its window asks.
        android.view.WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.mapNotNull { wm.getRootView(it) } }.filter { it.isShown }.forEach { v ->
            val lp = v.layoutParams as? android.view.WindowManager.LayoutParams
            // The dim alpha is dimAmount times 255: 0.6 gives 153, laid over everything drawn so
            // far.
            if (lp != null && lp.flags and android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(android.graphics.Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            // Robolectric lays each window out at the corner: place it by its gravity, as the window manager would.
            val at = android.graphics.Rect().also { android.view.Gravity.apply(lp?.gravity ?: 0, v.width, v.height, android.graphics.Rect(0, 0, bmp.width, bmp.height), lp?.x ?: 0, lp?.y ?: 0, it) }
            // save and restore keep one window's translation from shifting the next.
            canvas.save(); canvas.translate(at.left.toFloat(), at.top.toFloat()); v.draw(canvas); canvas.restore()
        }
        // PNG is lossless, so the quality argument has no effect.
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== wrote ${out.absolutePath}")
    }
}

/**
 * The device's audio output, playing at the clock's pace as a speaker does (Robolectric's own takes
 * whatever it is given at once, so a song would play through in an instant).
 */
@org.robolectric.annotation.Implements(android.media.AudioTrack::class)
class ClockedAudioTrack : org.robolectric.shadows.ShadowAudioTrack() {
    /**
     * The real AudioTrack, read for its sample rate.
     */
    @org.robolectric.annotation.RealObject private lateinit var track: android.media.AudioTrack
    /**
     * Frames counted up to the last pause or flush.
     */
    private var played = 0L
    /**
     * Uptime when playback last began, or -1 while it is not counting.
     */
    private var since = -1L

    /**
     * Never past what the real shadow has been given; while playing, elapsed ms times sampleRate /
     * 1000 is added, so at 44 100 Hz, 500 ms after play adds 22 050 frames if that many were
     * written.
     */
    private fun frames(): Long = minOf(super.getPlaybackHeadPosition().toLong(),
        played + if (since < 0) 0 else (android.os.SystemClock.uptimeMillis() - since) * track.sampleRate / 1000)

    @org.robolectric.annotation.Implementation
    override fun getPlaybackHeadPosition(): Int = frames().toInt()

    @org.robolectric.annotation.Implementation
    override fun play() { super.play(); if (since < 0) since = android.os.SystemClock.uptimeMillis() }

    /**
     * Freezes the count at the current position and stops the clock.
     */
    @org.robolectric.annotation.Implementation
    protected fun pause() { played = frames(); since = -1 }

    /**
     * Resets the count to zero and, if playing, restarts timing from now.
     */
    @org.robolectric.annotation.Implementation
    override fun flush() { super.flush(); played = 0; if (since >= 0) since = android.os.SystemClock.uptimeMillis() }
}

/** Notes the services the app starts (Robolectric's list of started services holds the bound ones as well). */
@org.robolectric.annotation.Implements(className = org.robolectric.shadows.ShadowContextImpl.CLASS_NAME)
class StartedServices : org.robolectric.shadows.ShadowContextImpl() {
    /**
     * Records every startService intent; bindService is not overridden, so intents that are only
     * bound never enter started.
     */
    @org.robolectric.annotation.Implementation
    override fun startService(service: android.content.Intent): android.content.ComponentName? =
        super.startService(service).also { started += android.content.Intent.FilterComparison(service) }

    /**
     * A synchronized list, so each add from any thread and each remove in runStartedServices is
     * atomic.
     */
    companion object { val started = java.util.Collections.synchronizedList(mutableListOf<android.content.Intent.FilterComparison>()) }
}

/**
 * Infinite animations suspend until cancelled and never run a frame, so the looper can go idle.
 */
private object NoInfiniteAnimations : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
}

/** `main()` that drives Robolectric's JUnit runner directly (no surefire, no JUnitCore). */
object LaunchMain {
    /**
     * Runs outside Robolectric's sandbox, so the StubBackend started here is the instance push
     * reaches through the system class loader.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        // The stand-in backend (stubs/backend/StubBackend.kt); the app's base URL setting points at it.
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        // Movie calls go to the same server as the app's backend.
        System.setProperty(UpstreamMovieService.BASE_URL_PROPERTY, System.getProperty(BackendConfig.BASE_URL_PROPERTY))
        // ...which also plays YouTube for the NewPipe Extractor replacement (stubs/lib), under /youtube
        System.setProperty(org.schabi.newpipe.extractor.NewPipe.YOUTUBE_URL_PROPERTY, BackendConfig.baseUrl + "youtube")
        // ...which also plays LRCLIB and the music account's innertube calls for the music screens
        System.setProperty("albelia.lrclib.url", BackendConfig.baseUrl + "lrclib")
        // Separate paths under the one base URL keep apart the services the server answers for.
        System.setProperty("albelia.innertube.url", BackendConfig.baseUrl + "youtubei/v1")
        // ...and the YouTube Music web sign-in
        System.setProperty("albelia.ytm.signin.url", BackendConfig.baseUrl + "ytm/signin")
        System.setProperty("albelia.ytm.music.url", BackendConfig.baseUrl + "ytm/music")
        // Set by the listener on any failure, including a step that throws.
        var failed = false
        val notifier = RunNotifier()
        notifier.addListener(object : RunListener() {
            override fun testFailure(failure: Failure) { failed = true; System.err.println(failure.trace) }
        })
        // Runs LaunchApp's single test in this JVM with the listener attached.
        RobolectricTestRunner(LaunchApp::class.java).run(notifier)
        // Exit status 1 on any failure and 0 otherwise; exitProcess also ends any threads still
        // running.
        exitProcess(if (failed) 1 else 0)
    }
}
