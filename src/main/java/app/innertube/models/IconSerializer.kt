/*
 * Custom serializer for Icon, which has a single required string element, iconType.
 * Deserialization reads it in a loop over decoded element indices and fails if it never appeared.
 * Serialization writes it back as a plain string.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object IconSerializer : KSerializer<Icon> {
    override val descriptor = buildClassSerialDescriptor("com.dreambox.tv.innertube.models.Icon") {
        // The element is not marked optional; the check before Icon is built is what enforces its
        // presence when decoding.
        element("iconType", String.serializer().descriptor)
    }

    override fun deserialize(decoder: Decoder): Icon {
        return decoder.decodeStructure(descriptor) {
            var iconType: String? = null

            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    // A repeated iconType key leaves the last value read.
                    0 -> iconType = decodeStringElement(descriptor, index)
                    else -> throw UnknownFieldException(index)
                }
            }

            // An object without iconType, such as {}, throws MissingFieldException carrying the
            // descriptor's serial name.
            Icon(iconType = iconType ?: throw MissingFieldException("iconType", descriptor.serialName))
        }
    }

    override fun serialize(encoder: Encoder, value: Icon) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.iconType)
        }
    }
}
