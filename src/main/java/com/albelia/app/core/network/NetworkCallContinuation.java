/*
 * Holds the resume state of a suspended safeApiCall, the delivered result and a label, and
 * re-enters safeApiCall with this continuation on resume.
 */
package com.albelia.app.core.network;

/** Coroutine continuation & state machine — suspend invocation mechanism */
public final class NetworkCallContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    int label;
    Object result;

    public NetworkCallContinuation(kotlin.coroutines.Continuation<? super NetworkCallContinuation> continuation) {
        super((kotlin.coroutines.Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the lower label bits.
        this.label |= Integer.MIN_VALUE;
        return SafeApiCallKt.safeApiCall(null, this);
    }
}
