/*
 * Converts TwoColumnWatchNextContent to and from a structure of three optional keys, each holding
 * a nullable renderer decoded by its own serializer. It keeps no seen mask: a missing key simply
 * leaves its field null. On output, each key is written only when its value is non-null or the
 * encoder asks for defaults. As a result, a missing key and an explicit null decode to the same
 * object.
 */
package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object TwoColumnWatchNextContentSerializer : GeneratedSerializer<TwoColumnWatchNextContent> {
    /**
     * All three elements are optional, which is why decoding needs no missing-field check. Indices
     * 0 to 2 must match childSerializers and both methods.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.YouTubeDataPage.Contents.TwoColumnWatchNextResults.Results.Results.Content", this, 3).apply {
        addElement("videoPrimaryInfoRenderer", isOptional = true)
        addElement("videoSecondaryInfoRenderer", isOptional = true)
        addElement("itemSectionRenderer", isOptional = true)
    }

    /**
     * Each serializer is wrapped as nullable because any of the three fields may hold null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            VideoPrimaryInfoRendererSerializer.nullable,
            VideoSecondaryInfoRendererSerializer.nullable,
            ItemSectionRendererSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): TwoColumnWatchNextContent {
        val compositeDecoder = decoder.beginStructure(descriptor = descriptor)
        var videoPrimaryInfoRenderer: VideoPrimaryInfoRenderer? = null
        var videoSecondaryInfoRenderer: VideoSecondaryInfoRenderer? = null
        var itemSectionRenderer: ItemSectionRenderer? = null

        // Sequential mode reads all three elements in descriptor order without asking for indices.
        if (compositeDecoder.decodeSequentially()) {
            videoPrimaryInfoRenderer = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 0, deserializer = VideoPrimaryInfoRendererSerializer, previousValue = null)
            videoSecondaryInfoRenderer = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 1, deserializer = VideoSecondaryInfoRendererSerializer, previousValue = null)
            itemSectionRenderer = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 2, deserializer = ItemSectionRendererSerializer, previousValue = null)
        } else {
            var isReading: Boolean = true
            do {
                // Keys may arrive in any order and any of them may be absent. A repeated key is
                // decoded again with the earlier value as previousValue, -1 ends the loop, and any
                // other index raises UnknownFieldException.
                when (val i: Int = compositeDecoder.decodeElementIndex(descriptor = descriptor)) {
                    0 -> videoPrimaryInfoRenderer = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 0, deserializer = VideoPrimaryInfoRendererSerializer, previousValue = videoPrimaryInfoRenderer)
                    1 -> videoSecondaryInfoRenderer = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 1, deserializer = VideoSecondaryInfoRendererSerializer, previousValue = videoSecondaryInfoRenderer)
                    2 -> itemSectionRenderer = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 2, deserializer = ItemSectionRendererSerializer, previousValue = itemSectionRenderer)
                    -1 -> isReading = false
                    else -> throw UnknownFieldException(i)
                }
            } while (isReading)
        }
        compositeDecoder.endStructure(descriptor = descriptor)
        // Fields whose key never appeared keep their initial null, so an empty object decodes to
        // three nulls.
        return TwoColumnWatchNextContent(
            videoPrimaryInfoRenderer = videoPrimaryInfoRenderer,
            videoSecondaryInfoRenderer = videoSecondaryInfoRenderer,
            itemSectionRenderer = itemSectionRenderer,
        )
    }

    override fun serialize(encoder: Encoder, value: TwoColumnWatchNextContent) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor = descriptor)
        // A null field is skipped unless shouldEncodeElementDefault returns true for its index.
        // For example, with only itemSectionRenderer set and an encoder that does not ask for
        // defaults, the output holds just itemSectionRenderer. When the encoder does ask, all
        // three keys appear, two of them null.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor = descriptor, index = 0) || value.videoPrimaryInfoRenderer != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor = descriptor, index = 0, serializer = VideoPrimaryInfoRendererSerializer, value = value.videoPrimaryInfoRenderer)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor = descriptor, index = 1) || value.videoSecondaryInfoRenderer != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor = descriptor, index = 1, serializer = VideoSecondaryInfoRendererSerializer, value = value.videoSecondaryInfoRenderer)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor = descriptor, index = 2) || value.itemSectionRenderer != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor = descriptor, index = 2, serializer = ItemSectionRendererSerializer, value = value.itemSectionRenderer)
        }
        compositeEncoder.endStructure(descriptor = descriptor)
    }
}
