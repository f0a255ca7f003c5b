/*
 * A kotlinx.serialization serializer for WatchEndpoint with six optional, nullable elements: four
 * strings, an Int index and a music configs object. Unlike the required-field serializers, it
 * keeps no presence flag. Any key missing from the input simply leaves its variable at null, and
 * no MissingFieldException is possible. On output, each null field is skipped unless the format
 * asks for defaults to be encoded, so a round trip of a sparse endpoint stays sparse.
 */
package app.innertube.models

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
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
object WatchEndpointSerializer : GeneratedSerializer<WatchEndpoint> {
    /**
     * The element indices 0 to 5 set here are shared by childSerializers, the sequential decode
     * order, the when branches and the encode calls. Reordering one requires reordering all of
     * them.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.dreambox.tv.innertube.models.WatchEndpoint", this, 6).apply {
            addElement("videoId", isOptional = true)
            addElement("playlistId", isOptional = true)
            addElement(
                "playlistSetVideoId",
                isOptional = true
            )
            addElement("params", isOptional = true)
            addElement("index", isOptional = true)
            addElement("watchEndpointMusicSupportedConfigs", isOptional = true)
        }

    /**
     * One entry per index, in descriptor order; index 4 is Int and index 5 uses
     * WatchEndpointMusicSupportedConfigsSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer().nullable,
        WatchEndpointMusicSupportedConfigsSerializer.nullable
    )

    override fun deserialize(decoder: Decoder): WatchEndpoint = decoder.decodeStructure(
        descriptor = descriptor
    ) {
        // Every element starts at null, which is also the value kept when its key is absent.
        var videoId: String? = null
        var playlistId: String? = null
        var playlistSetVideoId: String? = null
        var params: String? = null
        var index: Int? = null
        var watchEndpointMusicSupportedConfigs: WatchEndpointMusicSupportedConfigs? = null

        // Sequential decoders must supply all six elements in index order, so the calls below
        // follow indices 0 through 5.
        if (decodeSequentially()) {
            videoId = decodeNullableSerializableElement(
                descriptor,
                0,
                String.serializer(),
                null
            )
            playlistId = decodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                null
            )
            playlistSetVideoId = decodeNullableSerializableElement(
                descriptor,
                2,
                String.serializer(),
                null
            )
            params = decodeNullableSerializableElement(
                descriptor,
                3,
                String.serializer(),
                null
            )
            index = decodeNullableSerializableElement(
                descriptor,
                4,
                Int.serializer(),
                null
            )
            watchEndpointMusicSupportedConfigs = decodeNullableSerializableElement(
                descriptor,
                5,
                WatchEndpointMusicSupportedConfigsSerializer,
                null
            )
        } else while (true) {
            // In the keyed path elements may arrive in any order or not at all; each branch only
            // overwrites its own variable.
            when (val elementIndex = decodeElementIndex(descriptor)) {
                0 -> videoId = decodeNullableSerializableElement(
                    descriptor,
                    0,
                    String.serializer(),
                    videoId
                )

                1 -> playlistId = decodeNullableSerializableElement(
                    descriptor,
                    1,
                    String.serializer(),
                    playlistId
                )

                2 -> playlistSetVideoId = decodeNullableSerializableElement(
                    descriptor,
                    2,
                    String.serializer(),
                    playlistSetVideoId
                )

                3 -> params = decodeNullableSerializableElement(
                    descriptor,
                    3,
                    String.serializer(),
                    params
                )

                // The index element is decoded as a nullable Int through Int.serializer.
                4 -> index = decodeNullableSerializableElement(
                    descriptor,
                    4,
                    Int.serializer(),
                    index
                )

                5 -> watchEndpointMusicSupportedConfigs = decodeNullableSerializableElement(
                    descriptor,
                    5,
                    WatchEndpointMusicSupportedConfigsSerializer,
                    watchEndpointMusicSupportedConfigs
                )

                // Unrecognized indices fail with UnknownFieldException rather than being ignored.
                CompositeDecoder.DECODE_DONE -> break
                else -> throw UnknownFieldException(elementIndex)
            }
        }
        // For input {"videoId":"a"}, this produces videoId "a" with the other five fields null.
        WatchEndpoint(
            videoId = videoId,
            playlistId = playlistId,
            playlistSetVideoId = playlistSetVideoId,
            params = params,
            index = index,
            watchEndpointMusicSupportedConfigs = watchEndpointMusicSupportedConfigs
        )
    }

    /**
     * Each element is written only if it is non-null or shouldEncodeElementDefault is true for its
     * index. When that check returns false, WatchEndpoint(videoId = "a") with every other field
     * null encodes just the videoId key.
     */
    override fun serialize(encoder: Encoder, value: WatchEndpoint) = encoder.encodeStructure(
        descriptor = descriptor
    ) {
        // The same test is repeated for indices 1 to 5 below, so null fields are omitted unless
        // defaults are encoded.
        if (shouldEncodeElementDefault(descriptor, 0) || value.videoId != null) encodeNullableSerializableElement(
            descriptor, 0, String.serializer(), value.videoId
        )
        if (shouldEncodeElementDefault(
                descriptor,
                1
            ) || value.playlistId != null
        ) encodeNullableSerializableElement(
            descriptor, 1, String.serializer(), value.playlistId
        )
        if (shouldEncodeElementDefault(
                descriptor,
                2
            ) || value.playlistSetVideoId != null
        ) encodeNullableSerializableElement(
            descriptor, 2, String.serializer(), value.playlistSetVideoId
        )
        if (shouldEncodeElementDefault(
                descriptor,
                3
            ) || value.params != null
        ) encodeNullableSerializableElement(
            descriptor, 3, String.serializer(), value.params
        )
        if (shouldEncodeElementDefault(
                descriptor,
                4
            ) || value.index != null
        ) encodeNullableSerializableElement(
            descriptor, 4, Int.serializer(), value.index
        )
        // The configs object is written through its own serializer, which handles the nested
        // structure.
        if (shouldEncodeElementDefault(
                descriptor,
                5
            ) || value.watchEndpointMusicSupportedConfigs != null
        ) encodeNullableSerializableElement(
            descriptor, 5, WatchEndpointMusicSupportedConfigsSerializer, value.watchEndpointMusicSupportedConfigs
        )
    }
}
