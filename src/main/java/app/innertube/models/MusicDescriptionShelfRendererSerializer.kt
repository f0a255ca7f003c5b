/*
 * Custom serializer for MusicDescriptionShelfRenderer, which holds header, subheader, description
 * and footer text objects. Deserialization reads the elements in any order and records each one in
 * a bitmask. After the loop it requires all four keys to have appeared, though only description
 * must also be non-null. Serialization passes all four elements to the encoder, nulls included, so
 * the output keeps the shape the decoder demands.
 */
package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object MusicDescriptionShelfRendererSerializer : KSerializer<MusicDescriptionShelfRenderer> {
    /**
     * Element order sets indices 0 to 3, which map to the mask bits 1, 2, 4 and 8 used below.
     */
    override val descriptor = buildClassSerialDescriptor("com.dreambox.tv.innertube.models.MusicDescriptionShelfRenderer") {
        element("header", TextObjectSerializer.nullable.descriptor)
        element("subheader", TextObjectSerializer.nullable.descriptor)
        element("description", TextObjectSerializer.descriptor)
        element("footer", TextObjectSerializer.nullable.descriptor)
    }

    override fun deserialize(decoder: Decoder): MusicDescriptionShelfRenderer {
        return decoder.decodeStructure(descriptor) {
            var header: TextObject? = null
            var subheader: TextObject? = null
            var description: TextObject? = null
            var footer: TextObject? = null
            // bit i is set once element i has been read
            var seen = 0

            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        header = decodeNullableSerializableElement(descriptor, index, TextObjectSerializer.nullable, header)
                        seen = seen or 1
                    }
                    1 -> {
                        subheader = decodeNullableSerializableElement(descriptor, index, TextObjectSerializer.nullable, subheader)
                        seen = seen or 2
                    }
                    2 -> {
                        description = decodeSerializableElement(descriptor, index, TextObjectSerializer, description)
                        seen = seen or 4
                    }
                    3 -> {
                        footer = decodeNullableSerializableElement(descriptor, index, TextObjectSerializer.nullable, footer)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }

            // every element is required, even the nullable ones
            if (seen != 0b1111) {
                // The exception names every missing key. For example, seen = 0b0101 (header and
                // description read) leaves bits 1 and 3 unset, so the list is subheader and
                // footer.
                throw MissingFieldException(
                    (0 until descriptor.elementsCount).filter { (seen and (1 shl it)) == 0 }.map(descriptor::getElementName),
                    descriptor.serialName,
                )
            }

            MusicDescriptionShelfRenderer(
                header = header,
                subheader = subheader,
                description = description!!,
                footer = footer
            )
        }
    }

    override fun serialize(encoder: Encoder, value: MusicDescriptionShelfRenderer) {
        encoder.encodeStructure(descriptor) {
            // The nullable elements are handed to the encoder even when null. With a format that
            // writes nulls, the output therefore carries all four keys that deserialize requires.
            encodeNullableSerializableElement(descriptor, 0, TextObjectSerializer, value.header)
            encodeNullableSerializableElement(descriptor, 1, TextObjectSerializer, value.subheader)
            encodeSerializableElement(descriptor, 2, TextObjectSerializer, value.description)
            encodeNullableSerializableElement(descriptor, 3, TextObjectSerializer, value.footer)
        }
    }
}
