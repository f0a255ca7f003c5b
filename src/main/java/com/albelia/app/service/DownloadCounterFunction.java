/*
 * Adapts a one-argument Kotlin function call into a call on one of three singleton handlers. Each
 * call passes the AtomicLong held since construction together with the unboxed argument. The int
 * kind, also fixed at construction, picks the handler and decides whether the argument must be a
 * Long or an Integer. Every branch returns Unit.
 */
package com.albelia.app.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.atomic.AtomicLong;

/** Passes a value together with the shared counter to the handler chosen by kind. */
public final class DownloadCounterFunction implements Function1<Object, Object> {
    public final int kind;
    public final AtomicLong counter;

    public DownloadCounterFunction(AtomicLong atomicLong, int kind) {
        this.kind = kind;
        this.counter = atomicLong;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                long longValue = ((Long) obj).longValue();
                AudioDeferredDownload.INSTANCE.addTotalBytes(this.counter, longValue);
                return Unit.INSTANCE;
            case 1:
                long longValue2 = ((Long) obj).longValue();
                VideoDeferredDownload.INSTANCE.addTotalBytes(this.counter, longValue2);
                return Unit.INSTANCE;
            // Any kind other than 0 or 1 lands here, so the argument must then be an Integer; a
            // Long would throw ClassCastException.
            default:
                int intValue = ((Integer) obj).intValue();
                FinalMux.INSTANCE.setMuxProgress(this.counter, intValue);
                return Unit.INSTANCE;
        }
    }
}
