/*
 * A kotlinx.serialization serializer for MusicPlaylistEditHeaderRenderer with one element,
 * editTitle, at index 0, decoded through TextObjectSerializer. The key must be present, but its
 * value may be null. A bit flag records whether the key was seen, so an explicit null passes and
 * an absent key throws. Serialize writes the value back under the same index, null included.
 */
package app.innertube.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object MusicPlaylistEditHeaderRendererSerializer : GeneratedSerializer<MusicPlaylistEditHeaderRenderer> {
    /**
     * This descriptor registers editTitle at index 0, matching childSerializers and both code
     * paths.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.MusicPlaylistEditHeaderRenderer", this, 1).apply {
            addElement("editTitle", isOptional = false)
        }

    /**
     * The child serializer is nullable, because editTitle may decode to null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(TextObjectSerializer.nullable)

    override fun deserialize(decoder: Decoder): MusicPlaylistEditHeaderRenderer =
        decoder.decodeStructure(descriptor) {
            var editTitle: TextObject? = null
            // Bit 0 marks that the editTitle key appeared, whether its value was null or not.
            var seenFlag = 0

            // Sequential decoders deliver index 0 directly, so the flag is set without a lookup.
            if (decodeSequentially()) {
                editTitle = decodeNullableSerializableElement(descriptor, 0, TextObjectSerializer, null)
                seenFlag = 0b1
            } else
                while (true) {
                    when (val elementIndex = decodeElementIndex(descriptor)) {
                        0 -> {
                            // Repeated keys decode again with the prior editTitle passed as the
                            // previous value.
                            editTitle = decodeNullableSerializableElement(descriptor, 0, TextObjectSerializer, editTitle)
                            seenFlag = seenFlag or 0b1
                        }

                        // Unexpected indices end decoding with UnknownFieldException.
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            // {"editTitle":null} passes with a null title, while {} leaves seenFlag at 0 and
            // throws.
            if (seenFlag and 0b1 == 0)
                throw MissingFieldException("editTitle", descriptor.serialName)
            MusicPlaylistEditHeaderRenderer(
                editTitle = editTitle
            )
        }

    override fun serialize(encoder: Encoder, value: MusicPlaylistEditHeaderRenderer) =
        encoder.encodeStructure(descriptor) {
            // Writes null explicitly when editTitle is null, so the required key is always
            // emitted.
            encodeNullableSerializableElement(descriptor, 0, TextObjectSerializer, value.editTitle)
        }
}
