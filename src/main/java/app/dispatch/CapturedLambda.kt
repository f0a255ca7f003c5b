/*
 * Packs many unrelated one-argument callbacks into a single function object. The constructor
 * stores a captured value and an integer selector. Each call to invoke casts both the argument and
 * the captured value to the types the selected branch expects, then runs that branch. Branches
 * cover Compose offsets and placement, view-model actions, self-safe collection and map text,
 * serialization descriptor building, HTTP client setup and type projection text. A mismatched
 * selector and captured value is not caught at construction; it fails with a ClassCastException on
 * the first call.
 */
package app.dispatch

import cache.CacheKey
import client.ClientConfigLambda
import coil.disk.DiskLruCache
import com.albelia.app.presentation.youtube.YoutubeChannelViewModel
import io.ktor.client.HttpClientConfig
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import player.LoadingState
import app.ai.requests.AiApiClient
import kotlin.math.roundToInt
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

/**
 * Several one-argument lambda bodies in one class; [kind] selects the body and
 * [receiver] is the value that body captured.
 */
class CapturedLambda(
    val receiver: Any?,
    val kind: Int
) : (Any?) -> Any? {
    /**
     * Any kind not matched by 0 through 26, including negative values, falls through to the last
     * branch.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                // The Density cast only checks the argument type; x comes from rounding the
                // captured number, so 2.5f becomes 3, and y stays 0.
                value as androidx.compose.ui.unit.Density
                androidx.compose.ui.unit.IntOffset(
                    ((receiver as t.d_2).d() as Number).toFloat().roundToInt(),
                    0
                )
            }
            // Only artistId is compared, so responses that differ in every other field still count
            // as equal.
            1 -> {
                (value as com.albelia.app.data.dto.SimilarSectionResponse).artistId ==
                    (receiver as com.albelia.app.data.dto.SimilarSectionResponse).artistId
            }
            2 -> {
                // The identity check prints a placeholder instead of recursing when a collection
                // contains itself.
                if (value === (receiver as AbstractCollection<*>)) "(this Collection)" else "$value"
            }
            3 -> {
                // The key and the value are each replaced by a placeholder when they are the map
                // itself, which keeps toString from looping on self-referencing maps.
                val entry = value as MutableMap.MutableEntry<*, *>
                val map = receiver as AbstractMap<*, *>
                "${if (entry.key === map) "(this Map)" else "${entry.key}"}=${if (entry.value === map) "(this Map)" else "${entry.value}"}"
            }
            4 -> {
                // Passes the captured state first and the incoming state second, and returns
                // whatever setLoadingMore returns.
                YoutubeChannelViewModel.setLoadingMore(
                    receiver as LoadingState,
                    value as LoadingState
                )
            }
            5 -> {
                (receiver as com.albelia.app.presentation.youtube.YoutubeHomeViewModel).removeSearch(value as String)
                Unit
            }
            6 -> {
                // Places the captured placeable at the origin of the given placement scope.
                with(value as androidx.compose.ui.layout.Placeable.PlacementScope) {
                    (receiver as androidx.compose.ui.layout.Placeable).place(0, 0)
                }
            }
            7 -> {
                // The Context argument is only type-checked; the captured PlayerView is returned
                // unchanged.
                value as android.content.Context
                receiver as androidx.media3.ui.PlayerView
            }
            8 -> {
                (receiver as com.albelia.app.presentation.youtube.shorts.ShortsViewModel).loadCommentReplies(
                    value as com.albelia.app.data.dto.YoutubeComment
                )
                Unit
            }
            9 -> DiskLruCache.c(receiver as DiskLruCache, value as java.io.IOException)
            // Returns false for a null argument, as Class.isInstance does.
            10 -> (receiver as Class<*>).isInstance(value)
            11 -> {
                // Non-null elements pass through unchanged; the first null stops processing with a
                // message naming the sequence.
                if (value == null) {
                    throw IllegalArgumentException("null element found in ${receiver as Sequence<*>}.")
                }
                value
            }
            // Membership uses equals, so a null argument matches a null element in the array.
            12 -> (receiver as Array<*>).contains(value)
            13 -> (receiver as Collection<*>).contains(value)
            14 -> (receiver as e4.v_2).get(value as Int)
            // Cache keys match on name alone.
            15 -> ((value as CacheKey).name == (receiver as CacheKey).name)
            16 -> {
                val projection = value as KTypeProjection
                val variance = projection.variance
                // A null variance marks a star projection and prints as *; otherwise the type text
                // gets an in or out prefix, or none for INVARIANT.
                if (variance == null) "*" else {
                    val string = (projection.type as? kotlin.jvm.internal.j0_2)?.a(true) ?: "${projection.type}"
                    when (variance) {
                        KVariance.INVARIANT -> string
                        KVariance.IN -> "in $string"
                        KVariance.OUT -> "out $string"
                    }
                }
            }
            17 -> {
                val config = value as HttpClientConfig<*>
                // With expectSuccess set, Ktor treats non-success status codes as errors instead
                // of returning them as normal responses.
                config.expectSuccess = true
                config.install(h3.g_2.c, ClientConfigLambda(24))
                config.install(g3.d_2.d, ClientConfigLambda(25))
                // Only the engine block captures the AiApiClient; the plugin blocks are chosen by
                // selector number alone.
                config.engine(ClientConfigLambda(receiver as AiApiClient))
                config.install(f3.O_2.d, ClientConfigLambda(27))
                // this block is handed over through the plugin's own adapter
                config.install(f3.h_2.b, f3.i_2(ClientConfigLambda(28), 0))
                Unit
            }
            18 -> {
                (receiver as com.albelia.app.presentation.auth.YtmLoginActivity).handleLoginSuccess(value as String)
                Unit
            }
            19 -> {
                (receiver as com.albelia.app.presentation.coin.CoinStoreViewModel).setPhone(value as String)
                Unit
            }
            20 -> {
                // A polymorphic value is described by two elements, a string type name and a value
                // descriptor labelled with the base class's simple name.
                val builder = value as ClassSerialDescriptorBuilder
                builder.element(
                    "type",
                    String.serializer().descriptor
                )
                builder.element(
                    "value",
                    y3.i_2.h(
                        "kotlinx.serialization.Polymorphic<${(receiver as PolymorphicSerializer<*>).baseClass.simpleName}>",
                        u4.j.d,
                        arrayOf()
                    )
                )
                // The annotations are taken from the captured serializer.
                builder.annotations = (receiver as PolymorphicSerializer<*>).b
                Unit
            }
            21 -> {
                val view = value as androidx.media3.ui.PlayerView
                val player = (receiver as com.albelia.app.player.VideoPlayerManager).player
                // The player is assigned only when the view holds a different one, so repeated
                // calls with the same manager leave the view untouched.
                if (view.player != player) {
                    view.player = player
                }
                Unit
            }
            22 -> {
                // Formats element i as name followed by its descriptor text; an index outside
                // either array throws.
                val i = value as Int
                val descriptor = receiver as u4.h_2
                "${descriptor.f[i]}: ${descriptor.g[i].a()}"
            }
            23 -> {
                (receiver as com.albelia.app.presentation.events.EventViewModel).onSearchQueryChange(value as String)
                Unit
            }
            24 -> {
                val builder = value as ClassSerialDescriptorBuilder
                // Only annotations are set here; no elements are added to the descriptor.
                builder.annotations = (receiver as w4.a0_2).b
                Unit
            }
            25 -> {
                val i = value as Int
                val descriptor = receiver as w4.f0_2
                "${descriptor.e[i]}: ${descriptor.h(i).a()}"
            }
            26 -> {
                val builder = value as ClassSerialDescriptorBuilder
                val serializer = receiver as w4.r0_2
                // The element names first, second and third fix the order of the three component
                // descriptors.
                builder.element("first", serializer.a.a())
                builder.element("second", serializer.b.a())
                builder.element("third", serializer.c.a())
                Unit
            }
            else -> { // 27
                (receiver as com.albelia.app.presentation.movie.RankingViewModel).selectCategory(value as com.albelia.app.data.dto.MovieRankingCategory)
                Unit
            }
        }
    }
}
