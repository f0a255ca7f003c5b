/*
 * Converts GridRenderer.Header to and from a structure with one key, gridHeaderRenderer, whose
 * value is handled by GridHeaderRendererSerializer. The descriptor, childSerializers and the
 * element index 0 used in both directions must stay in step. Decoding records whether the key
 * arrived and fails if it did not. Encoding always writes it.
 */
package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object GridHeaderSerializer : GeneratedSerializer<GridRenderer.Header> {
    /**
     * Declares exactly one element, at index 0, and marks it non-optional, so input without that
     * key cannot decode.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.GridRenderer.Header", this, 1).apply {
        addElement("gridHeaderRenderer", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(GridHeaderRendererSerializer)
    }

    override fun deserialize(decoder: Decoder): GridRenderer.Header {
        val compositeDecoder = decoder.beginStructure(descriptor = descriptor)
        var gridHeaderRenderer: GridHeaderRenderer? = null
        var seen = 0

        // In sequential mode the format supplies elements in descriptor order, so index 0 is read
        // directly and counted as seen without asking for an index.
        if (compositeDecoder.decodeSequentially()) {
            gridHeaderRenderer = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 0, deserializer = GridHeaderRendererSerializer, previousValue = null)
            seen = 1
        } else {
            var isReading: Boolean = true
            do {
                // Otherwise keys are read until decodeElementIndex returns -1. A repeated key is
                // decoded again with the earlier value passed as previousValue, and any other
                // index raises UnknownFieldException.
                when (val i: Int = compositeDecoder.decodeElementIndex(descriptor = descriptor)) {
                    0 -> {
                        gridHeaderRenderer = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 0, deserializer = GridHeaderRendererSerializer, previousValue = gridHeaderRenderer)
                        seen = 1
                    }
                    -1 -> isReading = false
                    else -> throw UnknownFieldException(i)
                }
            } while (isReading)
        }
        compositeDecoder.endStructure(descriptor = descriptor)
        // the only element is required
        if (seen != 1) throwMissingFieldException(seen, 1, descriptor)
        // The check above ensures the element was decoded, and decodeSerializableElement yields a
        // non-null GridHeaderRenderer, so this assertion does not meet null.
        return GridRenderer.Header(gridHeaderRenderer = gridHeaderRenderer!!)
    }

    override fun serialize(encoder: Encoder, value: GridRenderer.Header) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor = descriptor)
        compositeEncoder.encodeSerializableElement(descriptor = descriptor, index = 0, serializer = GridHeaderRendererSerializer, value = value.gridHeaderRenderer)
        compositeEncoder.endStructure(descriptor = descriptor)
    }
}
