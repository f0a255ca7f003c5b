/*
 * Custom serializer for ServiceTrackingParam, which pairs a service name with its list of Param
 * entries. Decoding accepts the two keys in either order and marks each one in a bitmask. Before
 * building the value it throws MissingFieldException naming any key that did not appear. Encoding
 * writes params through a list serializer built on ParamSerializer, then writes the service
 * string.
 */
package app.innertube.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object ServiceTrackingParamSerializer : KSerializer<ServiceTrackingParam> {
    override val descriptor = buildClassSerialDescriptor("com.dreambox.tv.innertube.models.ResponseContext.ServiceTrackingParam") {
        // Index 0 maps to bit 1 and index 1 maps to bit 2 in the seen mask below.
        element("params", ListSerializer(ParamSerializer).descriptor)
        element("service", String.serializer().descriptor)
    }

    override fun deserialize(decoder: Decoder): ServiceTrackingParam {
        return decoder.decodeStructure(descriptor) {
            var params: List<Param>? = null
            var service: String? = null
            // bit i is set once element i has been read
            var seen = 0

            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        // A new ListSerializer is built on each call, and a repeated params key
                        // replaces the earlier list.
                        params = decodeSerializableElement(descriptor, index, ListSerializer(ParamSerializer), params)
                        seen = seen or 1
                    }
                    1 -> {
                        service = decodeStringElement(descriptor, index)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }

            // For example, if only service was read then seen = 0b10, so the filter keeps index 0
            // and the exception lists params.
            if (seen != 0b11) {
                throw MissingFieldException(
                    (0 until descriptor.elementsCount).filter { (seen and (1 shl it)) == 0 }.map(descriptor::getElementName),
                    descriptor.serialName,
                )
            }

            ServiceTrackingParam(
                params = params!!,
                service = service!!
            )
        }
    }

    override fun serialize(encoder: Encoder, value: ServiceTrackingParam) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, ListSerializer(ParamSerializer), value.params)
            encodeStringElement(descriptor, 1, value.service)
        }
    }
}
