/*
 * Reads and writes MusicResponsiveHeaderRenderer as a structure with six keys. Each key maps to an
 * index that the descriptor, childSerializers, deserialize and serialize all share. Decoding fills
 * local variables and records each key it meets as one bit in a mask; after the structure ends,
 * the mask must equal 63, all six bits, or decoding fails. Thumbnail, secondSubtitle and
 * straplineTextOne may hold null, while title and subtitle may not. Buttons uses the list
 * serializer stored at index 1 of MusicResponsiveHeaderRenderer.serializers.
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object MusicResponsiveHeaderRendererSerializer : GeneratedSerializer<MusicResponsiveHeaderRenderer> {
    /**
     * All six elements are non-optional, so each key must appear in the input even when its value
     * may be null. The order of the addElement calls fixes indices 0 to 5.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.MusicResponsiveHeaderRenderer", this, 6).apply {
        addElement("thumbnail", isOptional = false)
        addElement("buttons", isOptional = false)
        addElement("title", isOptional = false)
        addElement("subtitle", isOptional = false)
        addElement("secondSubtitle", isOptional = false)
        addElement("straplineTextOne", isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries line up with the descriptor indices. The nullable wrappers at 0, 4 and 5 are
        // what let those elements carry null, while 2 and 3 reject it.
        return arrayOf<KSerializer<*>>(
            ThumbnailSerializerHolder.nullable,
            MusicResponsiveHeaderRenderer.serializers[1]!!,
            TextObjectSerializer,
            TextObjectSerializer,
            TextObjectSerializer.nullable,
            TextObjectSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): MusicResponsiveHeaderRenderer {
        val compositeDecoder = decoder.beginStructure(descriptor = descriptor)
        // Fetched once, so both decoding paths use the same shared serializer at index 1 for
        // buttons.
        val serializers: Array<out KSerializer<out Any?>?> = MusicResponsiveHeaderRenderer.serializers
        var thumbnail: RendererContentSerializerHolder? = null
        var buttons: List<out Any?>? = null
        var title: TextObject? = null
        var subtitle: TextObject? = null
        var secondSubtitle: TextObject? = null
        var straplineTextOne: TextObject? = null
        var seen = 0

        // Sequential mode reads all six elements in order and sets the full mask at once, because
        // the format supplies every element in that mode.
        if (compositeDecoder.decodeSequentially()) {
            thumbnail = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 0, deserializer = ThumbnailSerializerHolder, previousValue = null)
            buttons = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 1, deserializer = serializers[1]!!, previousValue = null) as List<out Any?>
            title = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 2, deserializer = TextObjectSerializer, previousValue = null)
            subtitle = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 3, deserializer = TextObjectSerializer, previousValue = null)
            secondSubtitle = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 4, deserializer = TextObjectSerializer, previousValue = null)
            straplineTextOne = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 5, deserializer = TextObjectSerializer, previousValue = null)
            seen = 63
        } else {
            var isReading: Boolean = true
            do {
                // Each branch sets the bit 1 shl n for its index n. For example, input with every
                // key except straplineTextOne leaves seen at 1+2+4+8+16 = 31, which fails the
                // check below. A key that is present with the value null, such as secondSubtitle:
                // null, still sets its bit.
                when (val i: Int = compositeDecoder.decodeElementIndex(descriptor = descriptor)) {
                    0 -> {
                        thumbnail = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 0, deserializer = ThumbnailSerializerHolder, previousValue = thumbnail)
                        seen = seen or 1
                    }
                    1 -> {
                        // The shared serializer is typed only as KSerializer of out Any?, so its
                        // result is cast to a list to fit the buttons variable.
                        buttons = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 1, deserializer = serializers[1]!!, previousValue = buttons) as List<out Any?>
                        seen = seen or 2
                    }
                    2 -> {
                        title = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 2, deserializer = TextObjectSerializer, previousValue = title)
                        seen = seen or 4
                    }
                    3 -> {
                        subtitle = compositeDecoder.decodeSerializableElement(descriptor = descriptor, index = 3, deserializer = TextObjectSerializer, previousValue = subtitle)
                        seen = seen or 8
                    }
                    4 -> {
                        secondSubtitle = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 4, deserializer = TextObjectSerializer, previousValue = secondSubtitle)
                        seen = seen or 0x10
                    }
                    5 -> {
                        straplineTextOne = compositeDecoder.decodeNullableSerializableElement(descriptor = descriptor, index = 5, deserializer = TextObjectSerializer, previousValue = straplineTextOne)
                        seen = seen or 0x20
                    }
                    -1 -> isReading = false
                    else -> throw UnknownFieldException(i)
                }
            } while (isReading)
        }
        compositeDecoder.endStructure(descriptor = descriptor)
        // every element is required
        if (seen != 63) throwMissingFieldException(seen, 63, descriptor)
        // Bits 4 and 8 in the full mask mean the non-nullable decodes of title and subtitle ran,
        // so their assertions hold. The other fields pass through as decoded and may be null.
        return MusicResponsiveHeaderRenderer(
            thumbnail = thumbnail,
            buttons = buttons,
            title = title!!,
            subtitle = subtitle!!,
            secondSubtitle = secondSubtitle,
            straplineTextOne = straplineTextOne,
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: MusicResponsiveHeaderRenderer) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor = descriptor)
        // All six elements are written unconditionally, nulls included, so output from this method
        // carries every key the mask check in deserialize requires.
        compositeEncoder.encodeNullableSerializableElement(descriptor = descriptor, index = 0, serializer = ThumbnailSerializerHolder, value = value.thumbnail)
        // The shared serializer is cast to KSerializer<Any?> so that it accepts value.buttons; the
        // annotation on serialize silences the warning for that cast.
        compositeEncoder.encodeSerializableElement(descriptor = descriptor, index = 1, serializer = MusicResponsiveHeaderRenderer.serializers[1] as KSerializer<Any?>, value = value.buttons)
        compositeEncoder.encodeSerializableElement(descriptor = descriptor, index = 2, serializer = TextObjectSerializer, value = value.title)
        compositeEncoder.encodeSerializableElement(descriptor = descriptor, index = 3, serializer = TextObjectSerializer, value = value.subtitle)
        compositeEncoder.encodeNullableSerializableElement(descriptor = descriptor, index = 4, serializer = TextObjectSerializer, value = value.secondSubtitle)
        compositeEncoder.encodeNullableSerializableElement(descriptor = descriptor, index = 5, serializer = TextObjectSerializer, value = value.straplineTextOne)
        compositeEncoder.endStructure(descriptor = descriptor)
    }
}
