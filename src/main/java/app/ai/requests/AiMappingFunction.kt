/*
 * Maps one argument to a result using the kind fixed at construction. Each branch casts the
 * argument to the type it expects, so a mismatched argument throws ClassCastException. Branches
 * return an id or label, configure a Json builder, pick a serializer or transition, or only check
 * the argument's type and return Unit.
 */
package app.ai.requests

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.LazyListScope
import app.catalog.Channel
import app.catalog.LiveEvent
import app.download.DownloadTask
import app.ui.miniplayer.RowItemContent
import com.albelia.app.data.dto.AiConversationDto
import com.albelia.app.data.dto.AiMediaItemDto
import com.albelia.app.data.dto.AiMessageDto
import com.albelia.app.data.dto.AiTransactionDto
import com.albelia.app.data.dto.SourceDto
import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.serializerOrNull

/** Набор функций одного аргумента, выбираемых по [kind]. */
class AiMappingFunction(@JvmField val kind: Int) : Function1<Any?, Any?> {

	@OptIn(InternalSerializationApi::class)
	@Suppress("UNCHECKED_CAST")
	override operator fun invoke(x: Any?): Any? = when (kind) {

		// Lets decoding skip unknown JSON keys, omits nulls when encoding, and writes default
		// property values.
		0 -> {
			val jb = x as JsonBuilder
			jb.ignoreUnknownKeys = true
			jb.explicitNulls = false
			jb.encodeDefaults = true
			Unit
		}

		1 -> {
			val m = x as AiMessageDto
			m.id
		}

		2 -> {
			val m = x as AiMessageDto
			// Images take priority, so a message with both images and an embedUrl yields
			// message_with_images.
			when {
				!m.images.isNullOrEmpty() -> "message_with_images"
				!m.embedUrl.isNullOrBlank() -> "message_with_embed"
				else -> "message_text_only"
			}
		}

		3 -> {
			x as String
			Unit
		}

		4 -> {
			val c = x as AiConversationDto; c.id
		}

		5 -> {
			val c = x as AiConversationDto
			"conversation_item"
		}

		6 -> {
			val t = x as AiTransactionDto; t.id
		}

		7 -> {
			val i = x as AiMediaItemDto
			"${i.conversationId}_${i.messageId}_${i.imageUrl}"
		}

		// Gives two lowercase hex digits. Java's formatter adds 256 to negative bytes, so 10 gives
		// 0a and -1 gives ff.
		8 -> {
			val byte = x as Byte
			"%02x".format(byte)
		}

		9 -> {
			val s = x as SourceDto
			s.id
		}

		10 -> {
			x as AnimatedContentTransitionScope<*>
			(fadeIn()).togetherWith(fadeOut())
		}

		11 -> {
			val item = x as Channel
			item.id
		}

		12 -> {
			val item = x as Channel
			item.id
		}

		// Falls back to a PolymorphicSerializer only for interfaces, and any other class without a
		// serializer yields null.
		13 -> {
			val kclass = x as KClass<Any>
			kclass.serializerOrNull() ?: if (isInterface(kclass)) PolymorphicSerializer(kclass) else null
		}

		// Works like kind 13 but wraps the found serializer so it also accepts null. The result
		// stays null if no serializer is found.
		14 -> {
			val kclass = x as KClass<Any>
			val serializer = kclass.serializerOrNull() ?: if (isInterface(kclass)) PolymorphicSerializer(kclass) else null
			serializer?.nullable
		}

		15 -> {
			// Adds four items, each drawn by RowItemContent.item.
			val rowScope = x as LazyListScope
			rowScope.items(4, itemContent = RowItemContent.item)
			Unit
		}

		16 -> {
			val download = x as DownloadTask
			download.downloadId
		}

		17 -> {
			val download = x as DownloadTask
			download.downloadId
		}

		18 -> {
			val download = x as DownloadTask
			download.downloadId
		}

		19 -> {
			x as u4.a_2
			Unit
		}

		// Negates the value, so 5 gives -5, while Int.MIN_VALUE overflows back to itself.
		20 -> {
			val l = x as Int
			-l
		}

		21 -> {
			val l = x as Int
			-l
		}

		22 -> {
			val listener = x as LiveEvent
			listener.id
		}

		23 -> {
			x as String
			Unit
		}

		24 -> {
			x as String
			Unit
		}

		25 -> {
			x as String
			Unit
		}

		26 -> {
			x as String
			Unit
		}

		27 -> run {
			val tag = x as String
			when (tag) {
				"radio" -> {
				}

				"standings" -> {
				}

				else -> {
				}
			}
		}

		28 -> {
			x as String
			Unit
		}

		else -> {
			x as String
			Unit
		}
	}
}

/**
 * Checks through Java reflection, where Kotlin interfaces are Java interfaces.
 */
private fun isInterface(kclass: KClass<*>): Boolean = kclass.java.isInterface
