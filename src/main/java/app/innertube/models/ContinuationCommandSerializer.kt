/*
 * A kotlinx.serialization serializer for ContinuationCommand that handles a single element, token,
 * at index 0. The token is nullable but its key is required. A present JSON null is accepted,
 * while an absent key throws. Deserialize tracks whether the key was seen in bit 0 of a flag,
 * separate from the token value, because null cannot signal absence here. The file-level
 * suppression allows references to library members that are not normally visible.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.innertube.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ContinuationCommandSerializer : GeneratedSerializer<ContinuationCommand> {
    /**
     * Only index 0, token, is registered, so the decode loop treats any other index as unknown.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.ContinuationItemRenderer.ContinuationEndpoint.ContinuationCommand", this, 1).apply {
            addElement("token", isOptional = false)
        }

    /**
     * The nullable String serializer matches the decode and encode calls, which accept null
     * tokens.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

    override fun deserialize(decoder: Decoder): ContinuationCommand =
        decoder.decodeStructure(descriptor) {
            var token: String? = null
            // Presence needs a separate flag, because token may legitimately decode to null.
            var seenFlag = 0

            if (decodeSequentially()) {
                // Sequential decoders supply the one element in order, so it is marked seen at
                // once.
                token = decodeNullableSerializableElement(descriptor, 0, String.serializer(), null)
                seenFlag = 0b1
            } else
                while (true) {
                    when (val elementIndex = decodeElementIndex(descriptor)) {
                        0 -> {
                            // A duplicate key is decoded again with the earlier token passed in as
                            // the previous value.
                            token = decodeNullableSerializableElement(descriptor, 0, String.serializer(), token)
                            seenFlag = seenFlag or 0b1
                        }

                        CompositeDecoder.DECODE_DONE -> break
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
            // {"token":null} sets the flag and yields a null token, while {} leaves it at 0 and
            // throws MissingFieldException.
            if (seenFlag and 0b1 == 0)
                throw MissingFieldException("token", descriptor.serialName)
            // The constructor's request parameter keeps its default here.
            ContinuationCommand(
                token = token
            )
        }

    override fun serialize(encoder: Encoder, value: ContinuationCommand) =
        encoder.encodeStructure(descriptor) {
            // A null token is still written as an explicit null, because the key is required.
            encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.token)
        }
}
