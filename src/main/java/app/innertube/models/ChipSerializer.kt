/*
 * A kotlinx.serialization serializer for Chip with one required element, chipCloudChipRenderer, at
 * index 0, delegated to ChipCloudChipRendererSerializer. The descriptor fixes the element's name
 * and index for both directions. Deserialize reads it in order or by index, tracks its presence in
 * bit 0 of a flag, and rejects input that lacks it before building the Chip.
 */
package app.innertube.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ChipSerializer : GeneratedSerializer<Chip> {
    /**
     * The element index registered here must stay aligned with childSerializers and with both the
     * decode path and the encode path.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.SectionListRenderer.Header.ChipCloudRenderer.Chip", this, 1).apply {
            addElement("chipCloudChipRenderer", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ChipCloudChipRendererSerializer)

    override fun deserialize(decoder: Decoder): Chip =
        decoder.decodeStructure(descriptor) {
            var chipCloudChipRenderer: ChipCloudChipRenderer? = null
            // Bit 0 becomes 1 once chipCloudChipRenderer has been read.
            var seenFlag = 0

            // In sequential mode the only element arrives first, so no index lookup is needed.
            if (decodeSequentially()) {
                chipCloudChipRenderer = decodeSerializableElement(descriptor, 0, ChipCloudChipRendererSerializer, null)
                seenFlag = 0b1
            } else
                while (true) {
                    when (val elementIndex = decodeElementIndex(descriptor)) {
                        0 -> {
                            // A repeated key is decoded again, and the previous value is handed
                            // back to the decoder.
                            chipCloudChipRenderer = decodeSerializableElement(descriptor, 0, ChipCloudChipRendererSerializer, chipCloudChipRenderer)
                            seenFlag = seenFlag or 0b1
                        }

                        // Indices other than 0 and DECODE_DONE raise UnknownFieldException.
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            // For example, {} leaves seenFlag at 0, so MissingFieldException names
            // chipCloudChipRenderer.
            if (seenFlag and 0b1 == 0)
                throw MissingFieldException("chipCloudChipRenderer", descriptor.serialName)
            // The !! is reached only when bit 0 is set.
            Chip(
                chipCloudChipRenderer = chipCloudChipRenderer!!
            )
        }

    /**
     * Always writes the single required element.
     */
    override fun serialize(encoder: Encoder, value: Chip) =
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, ChipCloudChipRendererSerializer, value.chipCloudChipRenderer)
        }
}
