/*
 * Builds a table indexed by JsonToken ordinal that turns NULL, NUMBER and BOOLEAN into case
 * numbers 1, 2 and 3.
 */
package com.albelia.app.core.di;

import com.google.gson.stream.JsonToken;

public abstract class ReaderTokenSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Tokens not set below keep 0; each catch skips a constant absent at runtime.
        int[] mapping = new int[JsonToken.values().length];
        try {
            mapping[JsonToken.NULL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonToken.NUMBER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[JsonToken.BOOLEAN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
