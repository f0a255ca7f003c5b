/*
 * A kotlinx.serialization serializer for MusicShelfRendererContent with two nullable elements:
 * musicResponsiveListItemRenderer at index 0 and continuationItemRenderer at index 1. Each key
 * must appear, although its value may be null. Deserialize gives each element its own bit in
 * seenFlag, 0b1 and 0b10. After reading, it compares the flag against the mask 0b11, and
 * throwMissingFieldException reports whichever bits are unset. Serialize writes both elements in
 * index order.
 */
package app.innertube.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object MusicShelfRendererContentSerializer : GeneratedSerializer<MusicShelfRendererContent> {
    /**
     * The order of addElement fixes indices 0 and 1, which the bit positions, childSerializers and
     * the encode calls all depend on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.MusicShelfRenderer.Content", this, 2).apply {
            addElement("musicResponsiveListItemRenderer", isOptional = false)
            addElement("continuationItemRenderer", isOptional = false)
        }

    /**
     * The array order must match the descriptor indices: the list item renderer first, the
     * continuation renderer second.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        MusicResponsiveListItemRendererSerializer.nullable,
        ContinuationItemRendererSerializer.nullable
    )

    override fun deserialize(decoder: Decoder): MusicShelfRendererContent =
        decoder.decodeStructure(descriptor) {
            var musicResponsiveListItemRenderer: MusicResponsiveListItemRenderer? = null
            var continuationItemRenderer: ContinuationItemRenderer? = null
            // Bit 0 tracks index 0 and bit 1 tracks index 1.
            var seenFlag = 0

            // Sequential decoders supply both elements in index order, so both bits are set
            // together as 0b11.
            if (decodeSequentially()) {
                musicResponsiveListItemRenderer = decodeNullableSerializableElement(descriptor, 0, MusicResponsiveListItemRendererSerializer, null)
                continuationItemRenderer = decodeNullableSerializableElement(descriptor, 1, ContinuationItemRendererSerializer, null)
                seenFlag = 0b11
            } else
                while (true) {
                    when (val elementIndex = decodeElementIndex(descriptor)) {
                        0 -> {
                            // A repeated key is decoded again with the previous value passed in.
                            musicResponsiveListItemRenderer = decodeNullableSerializableElement(descriptor, 0, MusicResponsiveListItemRendererSerializer, musicResponsiveListItemRenderer)
                            seenFlag = seenFlag or 0b1
                        }

                        1 -> {
                            // Index 1 sets bit 0b10 without disturbing bit 0.
                            continuationItemRenderer = decodeNullableSerializableElement(descriptor, 1, ContinuationItemRendererSerializer, continuationItemRenderer)
                            seenFlag = seenFlag or 0b10
                        }

                        // Any index beyond 1, other than DECODE_DONE, throws
                        // UnknownFieldException.
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            // Both elements are required, even though their values may be null
            if (seenFlag and 0b11 != 0b11)
                // With only musicResponsiveListItemRenderer present, seenFlag is 0b01, and 0b01
                // and 0b11 is 0b01, which is not 0b11, so continuationItemRenderer is reported as
                // missing.
                throwMissingFieldException(seenFlag, 0b11, descriptor)
            // Both values pass through unchanged, so either or both may be null.
            MusicShelfRendererContent(
                musicResponsiveListItemRenderer = musicResponsiveListItemRenderer,
                continuationItemRenderer = continuationItemRenderer
            )
        }

    override fun serialize(encoder: Encoder, value: MusicShelfRendererContent) =
        encoder.encodeStructure(descriptor) {
            // Both keys are always written, with null values emitted explicitly.
            encodeNullableSerializableElement(descriptor, 0, MusicResponsiveListItemRendererSerializer, value.musicResponsiveListItemRenderer)
            encodeNullableSerializableElement(descriptor, 1, ContinuationItemRendererSerializer, value.continuationItemRenderer)
        }
}
