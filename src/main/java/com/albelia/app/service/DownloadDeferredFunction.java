/*
 * Adapts a two-argument Kotlin function call into a progress report on either the audio or the
 * video singleton handler. The five AtomicLongs captured at construction are passed in the same
 * fixed order on every call, followed by the two arguments. The kind fixed at construction picks
 * the handler, and every branch returns Unit.
 */
package com.albelia.app.service;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.concurrent.atomic.AtomicLong;

/** Forwards progress values to the audio (kind 0) or video download handler. */
public final class DownloadDeferredFunction implements Function2<Object, Object, Object> {
    public final int kind;
    public final AtomicLong firstCounter;
    public final AtomicLong secondCounter;
    public final AtomicLong thirdCounter;
    public final AtomicLong fourthCounter;
    public final AtomicLong fifthCounter;

    public DownloadDeferredFunction(AtomicLong atomicLong, AtomicLong atomicLong2, AtomicLong atomicLong3, AtomicLong atomicLong4, AtomicLong atomicLong5, int kind) {
        this.kind = kind;
        this.firstCounter = atomicLong;
        this.secondCounter = atomicLong2;
        this.thirdCounter = atomicLong3;
        this.fourthCounter = atomicLong4;
        this.fifthCounter = atomicLong5;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are unboxed before the switch, so for any kind the first must be an
        // Integer and the second a Long; a wrong type throws ClassCastException and null throws
        // NullPointerException.
        int intValue = (Integer) obj;
        long longValue = (Long) obj2;
        switch (this.kind) {
            case 0:
                AudioDeferredDownload.INSTANCE.reportAudioProgress(
                        this.firstCounter, this.secondCounter, this.thirdCounter, this.fourthCounter, this.fifthCounter,
                        intValue, longValue);
                return Unit.INSTANCE;
            // Every kind other than 0 goes to the video handler, including negative values.
            default:
                VideoDeferredDownload.INSTANCE.reportVideoProgress(
                        this.firstCounter, this.secondCounter, this.thirdCounter, this.fourthCounter, this.fifthCounter,
                        intValue, longValue);
                return Unit.INSTANCE;
        }
    }
}
