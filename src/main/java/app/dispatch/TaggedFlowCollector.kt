/*
 * Routes each value a flow emits to one of many small handlers, picked by the tag given at
 * construction. Owner and state are untyped slots, and each branch casts them to the types it
 * expects. A caller must therefore pair each tag with matching objects, or the first emit throws a
 * ClassCastException. Some branches update UI state or models in place. The Preferences branches
 * decode stored text and emit the result to a downstream collector held in owner. The remaining
 * branches count, skip or forward values through shared Ref holders.
 */
package app.dispatch

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.datastore.preferences.core.Preferences
import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.FilterPreferencesStore
import com.albelia.app.data.local.InAppMessageStore
import com.albelia.app.data.local.SearchHistoryStore
import com.albelia.app.data.local.SubscriptionsStore
import com.albelia.app.data.local.WatchLaterStore
import com.albelia.app.data.local.YoutubePlaylistStore
import com.albelia.app.notification.InAppMessage
import com.albelia.app.player.SeriesPlayerManager
import com.albelia.app.player.youtube.ShortsPlayerPool
import com.albelia.app.presentation.movie.SeriesDetailViewModel
import com.albelia.app.presentation.music.MusicPlayerViewModel
import filter.ScreenCanvasContainer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.update
import music.Artist
import shorts.ShortsUiState
import kotlin.jvm.internal.Ref

/**
 * Flow collector whose behaviour is selected by [tag]; [owner] and [state]
 * hold the values captured by the selected variant.
 */
class TaggedFlowCollector(
    val owner: Any?,
    val state: Any?,
    val tag: Int,
) : FlowCollector<Any> {

    /**
     * Puts downstream in owner and the started flag in state under tag 15, which is the layout
     * emitStartOnce casts them back to.
     */
    constructor(started: Ref.BooleanRef, downstream: FlowCollector<Any?>) : this(downstream, started, 15)

    /** Emits [SharingCommand.START] once, the first time [count] is positive. */
    @Suppress("UNCHECKED_CAST")
    suspend fun emitStartOnce(count: Int) {
        // Zero or negative counts never start sharing and leave the flag untouched, so a later
        // positive count can still emit. For counts 0, 2, 1 only the 2 emits START.
        if (count <= 0) {
            return
        }
        val started = state as Ref.BooleanRef
        if (started.element) {
            return
        }
        // The flag is set before emitting, so the flag stays set even if the downstream emit
        // throws.
        started.element = true
        (owner as FlowCollector<Any?>).emit(SharingCommand.START)
    }

    /** Publishes [message] unless the store reports it as already shown. */
    @Suppress("UNCHECKED_CAST")
    suspend fun showIfNew(message: InAppMessage) {
        // The message is looked up by id only, and nothing here records it as shown, so marking it
        // shown is left to whoever reads the state.
        val shown = (owner as InAppMessageStore).hasShown(message.id)
        if (!shown) {
            (state as MutableState<Any?>).value = message
        }
    }

    /**
     * Every branch casts owner, state and value without checks. Tags outside 0 to 16, including
     * negatives, fall into the saved-progress branch.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any) {
        when (tag) {
            // Replaces the queue on every emission, but recommendations are loaded only once. That
            // happens on the first non-empty queue, for every artist in it, while the shared flag
            // stays set. An empty first queue leaves the flag unset.
            0 -> {
                val queue = value as List<Artist>
                val model = owner as MusicPlayerViewModel
                model._uiState.update {
                    it.copy(queue = queue)
                }
                val started = state as Ref.BooleanRef
                if (!started.element && queue.isNotEmpty()) {
                    started.element = true
                    queue.forEach { artist ->
                        model.loadSimilarRecommendationsForArtist(artist.id, true)
                    }
                }
            }
            1 -> {
                // A.j, A.e_2 and A.s_2 events are added through a(event), while the other four
                // kinds listed call c with their a field. Any other kind changes nothing here but
                // still recomputes the flags.
                val event = value as A.n_2
                val interactions = owner as q.D_2
                if (event is A.j || event is A.e_2 || event is A.s_2) {
                    interactions.a(event)
                } else if (event is A.k_2) {
                    interactions.c(event.a)
                } else if (event is A.f_2) {
                    interactions.c(event.a)
                } else if (event is A.t_2) {
                    interactions.c(event.a)
                } else if (event is A.r_2) {
                    interactions.c(event.a)
                }
                val content = interactions.a
                val size = interactions.b
                val holder = state as J.q1_2
                // Combine the kinds of the active interactions into a bit set
                var flags = 0
                // Only the first size entries of the content are read. Each kind sets its own bit:
                // A.e_2 sets 1, A.j sets 2 and A.s_2 sets 4. For example, active A.e_2 and A.s_2
                // entries give 5.
                for (i in 0 until size) {
                    val active = content[i] as A.n_2
                    if (active is A.j) {
                        flags = flags or 2
                    } else if (active is A.e_2) {
                        flags = flags or 1
                    } else if (active is A.s_2) {
                        flags = flags or 4
                    }
                }
                holder.a.intValue = flags
            }
            2 -> {
                // The current value is read twice from d(). The h4.H_2.z path is taken only when
                // both offsets are specified and their y coordinates differ. Offsets that differ
                // only in x, or an unspecified offset, are applied at once through f.
                val newValue = value as Offset
                val node = owner as N.k_2
                val animatable = node.g
                if ((animatable.d() as Offset).isSpecified && newValue.isSpecified &&
                    (animatable.d() as Offset).y != newValue.y
                ) {
                    h4.H_2.z(state as h4.E_2, null, null, N.i_2(node, newValue, null), 3)
                } else {
                    animatable.f(newValue)
                }
            }
            3 -> {
                // Same rule as tag 2, but owner holds the object with d() and f() directly, and
                // P.g0_2 is built from it.
                val newValue = value as Offset
                val animatable = owner as t.d_2
                if ((animatable.d() as Offset).isSpecified && newValue.isSpecified &&
                    (animatable.d() as Offset).y != newValue.y
                ) {
                    h4.H_2.z(state as h4.E_2, null, null, P.g0_2(animatable, newValue, null), 3)
                } else {
                    animatable.f(newValue)
                }
            }
            4 -> {
                val event = value as A.n_2
                val vmTyped = owner as U.v_2
                if (event is A.s_2) {
                    // The container is created only on the first A.s_2 event and cached in i, so
                    // later events reuse it. The view it returns is kept in j, so that a later
                    // A.t_2 or A.r_2 event can call d() on it. If none is stored yet, that call is
                    // skipped.
                    val ripple = vmTyped as U.a_2
                    var container = ripple.i
                    if (container == null) {
                        container = U.C_2.a(ripple.h)
                        ripple.i = container
                    }
                    val hostView = container.a(ripple)
                    val color = ripple.f.value as Color
                    val alpha = (ripple.g.value as U.i_2).d
                    hostView.b(event, ripple.d, ripple.l, ripple.m, color, alpha, ripple.n)
                    ripple.j.value = hostView
                } else if (event is A.t_2) {
                    ((vmTyped as U.a_2).j.value as U.u_2?)?.d()
                } else if (event is A.r_2) {
                    ((vmTyped as U.a_2).j.value as U.u_2?)?.d()
                } else {
                    // Event kinds other than the three above go to c.b, with state passed as the
                    // h4.E_2 argument.
                    vmTyped.c.b(event, state as h4.E_2)
                }
            }
            5 -> {
                val event = value as A.n_2
                val vmTyped = owner as U.y_2
                if (event is A.u_2) {
                    // A.u_2 events go to e when j is true, and to k.a otherwise.
                    if (vmTyped.j) {
                        vmTyped.e(event)
                    } else {
                        vmTyped.k.a(event)
                    }
                } else {
                    // The object in g is created on the first non-A.u_2 event, and invalidateDraw
                    // runs only then. Later events reuse it.
                    var stateLayer = vmTyped.g
                    if (stateLayer == null) {
                        stateLayer = C.L_2(vmTyped.c, vmTyped.f)
                        vmTyped.invalidateDraw()
                        vmTyped.g = stateLayer
                    }
                    stateLayer.b(event, state as h4.E_2)
                }
            }
            6 -> {
                val update = value as A.n_2
                // The counter is shared across emissions. A.s_2 adds one, and A.t_2 or A.r_2
                // subtract one. For example, s, s, t leaves 1, so the flag stays true.
                val counter = owner as Ref.IntRef
                if (update is A.s_2) {
                    counter.element++
                } else if (update is A.t_2) {
                    counter.element--
                } else if (update is A.r_2) {
                    counter.element--
                }
                val pressed = counter.element > 0
                val node = state as V.y9
                // Measurement is invalidated only when the flag actually flips, not on every
                // event.
                if (node.d != pressed) {
                    node.d = pressed
                    node.invalidateMeasurement()
                }
            }
            7 -> {
                val sourceIndex = (value as Number).toInt()
                // An index outside the current video list gives null from getOrNull and does
                // nothing. A video without a channel passes a null name.
                val video = ((state as State<*>).value as ShortsUiState).videos.getOrNull(sourceIndex) as YoutubeVideo?
                if (video != null) {
                    val channel: YoutubeChannel? = video.channel
                    (owner as ShortsPlayerPool).setActiveVideo(
                        video.id,
                        video.title,
                        channel?.name
                    )
                }
            }
            8 -> {
                val preferences = value as Preferences
                // A missing or blank entry gives a fresh default container, and so does a parse
                // failure caught by runCatching.
                val raw = preferences[FilterPreferencesStore.FILTERS_KEY]
                val filter =
                    if (raw.isNullOrBlank()) ScreenCanvasContainer()
                    else runCatching {
                        (state as FilterPreferencesStore).gson.fromJson(raw, ScreenCanvasContainer::class.java)
                    }.getOrDefault(
                        ScreenCanvasContainer()
                    )
                (owner as FlowCollector<Any?>).emit(filter)
            }
            9 -> {
                val prefs = value as Preferences
                val store = state as SearchHistoryStore
                // Unlike tags 8 and 11, only a missing entry is checked first. A null parse result
                // and any Exception both fall back to an empty list.
                val raw = prefs[store.historyKey]
                val history: List<*> =
                    if (raw == null) emptyList<Any>()
                    else try {
                        store.gson.fromJson<List<*>>(raw, SearchHistoryStore.HistoryListType().type) ?: emptyList<Any>()
                    } catch (e: Exception) {
                        emptyList<Any>()
                    }
                (owner as FlowCollector<Any?>).emit(history)
            }
            10 -> {
                val prefs = value as Preferences
                // Decoding, including a missing entry, is left to SubscriptionsStore.parse.
                val raw = prefs[SubscriptionsStore.SUBSCRIPTIONS_KEY]
                (owner as FlowCollector<Any?>).emit(SubscriptionsStore.parse(state as SubscriptionsStore, raw))
            }
            11 -> {
                val prefs = value as Preferences
                val raw = prefs[WatchLaterStore.WATCH_LATER_KEY]
                // Missing or blank text, or any failure inside runCatching, including the cast of
                // state, yields an empty list.
                val list: List<*> =
                    if (raw.isNullOrBlank()) emptyList<Any>()
                    else runCatching {
                        val store = state as WatchLaterStore
                        store.gson.fromJson<List<*>>(raw, store.listType)
                    }.getOrElse { emptyList<Any>() }
                (owner as FlowCollector<Any?>).emit(list)
            }
            12 -> {
                val prefs = value as Preferences
                // As with tag 10, YoutubePlaylistStore.parse receives the possibly null raw text.
                val raw = prefs[YoutubePlaylistStore.PLAYLISTS_KEY]
                (owner as FlowCollector<Any?>).emit(YoutubePlaylistStore.parse(state as YoutubePlaylistStore, raw))
            }
            13 -> {
                // Remember a failure thrown downstream before passing it on
                try {
                    (owner as FlowCollector<Any?>).emit(value)
                } catch (e: Throwable) {
                    (state as Ref.ObjectRef<Throwable?>).element = e
                    // Rethrowing keeps the failure visible upstream, while the ObjectRef lets code
                    // holding it inspect the failure afterwards.
                    throw e
                }
            }
            14 -> {
                // Skips the first value, forwards the rest
                val counterRef = owner as Ref.IntRef
                // Forwarding starts once the shared counter reaches 1. With a counter starting at
                // 0 and values a, b, c, a is dropped, the counter becomes 1, and b and c are
                // forwarded. The counter is never raised past 1.
                val skipped = counterRef.element
                if (skipped >= 1) {
                    (state as FlowCollector<Any?>).emit(value)
                } else {
                    counterRef.element = skipped + 1
                }
            }
            // Values must be numbers. They are truncated to Int before the positive check.
            15 -> emitStartOnce((value as Number).toInt())
            // Values must be InAppMessage instances, and the store and target state are held in
            // owner and state.
            16 -> showIfNew(value as InAppMessage)
            else -> {
                // The duration is read from the player at each emission. Zero or negative
                // positions are not saved, so a reset to the start never overwrites stored
                // progress.
                val position = (value as Number).toLong()
                val dur = ((owner as SeriesPlayerManager).duration.value as Number).toLong()
                if (position > 0L) {
                    ((state as State<*>).value as SeriesDetailViewModel).saveProgress(position, dur)
                }
            }
        }
    }
}
