package com.albelia.app.service;

import functions.DrawAction;

import java.util.concurrent.atomic.AtomicLong;

/** Passes a value together with the shared counter to the handler chosen by kind. */
public final class DownloadCounterFunction implements DrawAction {
    public final int kind;
    public final AtomicLong counter;

    public DownloadCounterFunction(AtomicLong atomicLong, int kind) {
        this.kind = kind;
        this.counter = atomicLong;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 and 1 expect a Long and add audio or video bytes; any other kind expects an
        // Integer. A value of the wrong boxed type throws ClassCastException.
        switch (this.kind) {
            case 0:
                long longValue = ((Long) obj).longValue();
                return DownloadWorker$downloadAndMux$3$audioDeferred$1.addAudioBytes(this.counter, longValue);
            case 1:
                long longValue2 = ((Long) obj).longValue();
                return DownloadWorker$downloadAndMux$3$videoDeferred$1.addVideoBytes(this.counter, longValue2);
            default:
                int intValue = ((Integer) obj).intValue();
                return DownloadWorker$downloadAndMux$5.updateCounter(this.counter, intValue);
        }
    }
}
