/*
 * Hand-written serializer for ContinuationCommand, which has two optional nullable strings, token
 * and request. Decoding loops over the element indices the decoder reports and leaves null for any
 * key missing from the input, then builds the command; an index outside the two elements throws
 * UnknownFieldException. Encoding writes a field only when it is non-null or when the format asks
 * for default values to be encoded, so null fields are normally left out of the output.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object ContinuationCommandSerializer2 : KSerializer<ContinuationCommand> {
    /**
     * Both elements are optional, so input with either key or both keys missing decodes without
     * error; their order fixes indices 0 and 1 used below.
     */
    override val descriptor = buildClassSerialDescriptor("com.dreambox.tv.innertube.models.YouTubeDataPage.Contents.TwoColumnWatchNextResults.Results.Results.Content.ItemSectionRenderer.Content.ContinuationItemRenderer.ContinuationEndpoint.ContinuationCommand") {
        element("token", String.serializer().nullable.descriptor, isOptional = true)
        element("request", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ContinuationCommand {
        return decoder.decodeStructure(descriptor) {
            var token: String? = null
            var request: String? = null

            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    // If a key appears twice, the later value replaces the earlier one.
                    0 -> token = decodeNullableSerializableElement(descriptor, index, String.serializer().nullable, token)
                    1 -> request = decodeNullableSerializableElement(descriptor, index, String.serializer().nullable, request)
                    else -> throw UnknownFieldException(index)
                }
            }

            ContinuationCommand(
                token = token,
                request = request
            )
        }
    }

    override fun serialize(encoder: Encoder, value: ContinuationCommand) {
        encoder.encodeStructure(descriptor) {
            // A null token is skipped unless shouldEncodeElementDefault returns true for it, as
            // with encodeDefaults in Json, and then an explicit null is written.
            if (shouldEncodeElementDefault(descriptor, 0) || value.token != null) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.token)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.request != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.request)
            }
        }
    }
}
