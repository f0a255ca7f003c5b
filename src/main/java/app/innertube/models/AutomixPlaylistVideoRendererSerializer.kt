/*
 * A kotlinx.serialization serializer for AutomixPlaylistVideoRenderer with one required element,
 * navigationEndpoint, at index 0, handled by NavigationEndpointSerializer. Both deserialize and
 * serialize address that element through the shared descriptor. Deserialize reads the element
 * either in order or by index, records whether it was present in a bit flag, and throws when input
 * lacks it.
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
object AutomixPlaylistVideoRendererSerializer : GeneratedSerializer<AutomixPlaylistVideoRenderer> {
    /**
     * Index 0 in this descriptor must match the index used in deserialize, serialize and
     * childSerializers.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.AutomixPreviewVideoRenderer.Content.AutomixPlaylistVideoRenderer", this, 1).apply {
            addElement("navigationEndpoint", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(NavigationEndpointSerializer)

    override fun deserialize(decoder: Decoder): AutomixPlaylistVideoRenderer =
        decoder.decodeStructure(descriptor) {
            var navigationEndpoint: NavigationEndpoint? = null
            // Bit 0 records that element 0 was read, so presence is checked apart from the decoded
            // value.
            var seenFlag = 0

            // A decoder that reports sequential decoding yields every element in descriptor order,
            // so the single element is read directly and marked as seen.
            if (decodeSequentially()) {
                navigationEndpoint = decodeSerializableElement(descriptor, 0, NavigationEndpointSerializer, null)
                seenFlag = 0b1
            } else
                while (true) {
                    when (val elementIndex = decodeElementIndex(descriptor)) {
                        0 -> {
                            // If the key repeats, it is decoded again, with the earlier value
                            // passed as the previous value.
                            navigationEndpoint = decodeSerializableElement(descriptor, 0, NavigationEndpointSerializer, navigationEndpoint)
                            seenFlag = seenFlag or 0b1
                        }

                        // Any index other than 0 or DECODE_DONE fails with UnknownFieldException.
                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            // For input {}, seenFlag stays 0, and 0 and 0b1 equals 0, so this throws
            // MissingFieldException with the field name and serial name.
            if (seenFlag and 0b1 == 0)
                throw MissingFieldException("navigationEndpoint", descriptor.serialName)
            // The !! only runs after the flag check has passed, so the element was decoded.
            AutomixPlaylistVideoRenderer(
                navigationEndpoint = navigationEndpoint!!
            )
        }

    /**
     * The element is required and has no default, so it is written unconditionally.
     */
    override fun serialize(encoder: Encoder, value: AutomixPlaylistVideoRenderer) =
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, NavigationEndpointSerializer, value.navigationEndpoint)
        }
}
