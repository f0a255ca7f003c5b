/*
 * Custom serializer for FlexColumn, a wrapper around a single
 * MusicResponsiveListItemFlexColumnRenderer. The descriptor gives that one element an alternative
 * JSON name, so flex and fixed column objects both decode into the same field. Decoding reads
 * elements until the decoder reports it is done, then requires the renderer to have been found.
 * Encoding writes the renderer back under the primary key.
 */
package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
object FlexColumnSerializer : KSerializer<FlexColumn> {
    override val descriptor = buildClassSerialDescriptor("com.dreambox.tv.innertube.models.MusicResponsiveListItemRenderer.FlexColumn") {
        // the fixed-column key is read into the same element
        element(
            "musicResponsiveListItemFlexColumnRenderer",
            MusicResponsiveListItemFlexColumnRendererSerializer.descriptor,
            annotations = listOf(JsonNames("musicResponsiveListItemFixedColumnRenderer"))
        )
    }

    override fun deserialize(decoder: Decoder): FlexColumn {
        return decoder.decodeStructure(descriptor) {
            var musicResponsiveListItemFlexColumnRenderer: MusicResponsiveListItemFlexColumnRenderer? = null

            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    // If both the flex and the fixed key are present, whichever is read later
                    // overwrites the other.
                    0 -> musicResponsiveListItemFlexColumnRenderer = decodeSerializableElement(descriptor, index, MusicResponsiveListItemFlexColumnRendererSerializer, musicResponsiveListItemFlexColumnRenderer)
                    else -> throw UnknownFieldException(index)
                }
            }

            // A column object with neither key, such as {}, fails here with MissingFieldException
            // naming the flex key instead of yielding a null renderer.
            FlexColumn(
                musicResponsiveListItemFlexColumnRenderer = musicResponsiveListItemFlexColumnRenderer
                    ?: throw MissingFieldException("musicResponsiveListItemFlexColumnRenderer", descriptor.serialName)
            )
        }
    }

    /**
     * Output always uses the primary element name, so a column decoded from the fixed-column key
     * is re-encoded under the flex-column key.
     */
    override fun serialize(encoder: Encoder, value: FlexColumn) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, MusicResponsiveListItemFlexColumnRendererSerializer, value.musicResponsiveListItemFlexColumnRenderer)
        }
    }
}
