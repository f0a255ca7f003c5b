/*
 * Builds a table indexed by JsonToken ordinal that turns STRING, BEGIN_OBJECT and NULL into case
 * numbers 1, 2 and 3.
 */
package com.albelia.app.core.di;

import com.google.gson.stream.JsonToken;

public abstract class WriterTokenSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Tokens not set below keep 0; each catch skips a constant absent at runtime.
        int[] mapping = new int[JsonToken.values().length];
        try {
            mapping[JsonToken.STRING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonToken.BEGIN_OBJECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonToken.NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
