/*
 * Keeps the serializer of an abstract @Serializable type in a static lazy value that
 * CompanionSerializerAccessor reads and casts.
 */
package app.innertube.models;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.Serializable;

import player.RememberedLambda;

@Serializable
@StabilityInferred(parameters = 1)
public abstract class SerializerHolder {
    /**
     * PUBLICATION mode: concurrent first reads may each run the initializer, but all see the first
     * stored value.
     */
    public static final app.innertube.models.CompanionSerializerAccessor Companion = new app.innertube.models.CompanionSerializerAccessor();

    // The serializer is created on first use.
    public static final Lazy serializerDelegate = LazyKt.lazy(
            LazyThreadSafetyMode.PUBLICATION,
            new RememberedLambda(22));

}
