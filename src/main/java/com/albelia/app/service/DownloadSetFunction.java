/*
 * Adapts a one-argument Kotlin function call into DownloadManager.resolveFromSets. It passes the
 * two sets fixed at construction plus the argument cast to String, and returns that call's result.
 */
package com.albelia.app.service;

import kotlin.jvm.functions.Function1;

import java.util.Set;

/** Applies one of two set-based lookups to the given string, chosen by kind. */
public final class DownloadSetFunction implements Function1<Object, Object> {
    public final int kind;
    public final Set first;
    public final Set second;

    public DownloadSetFunction(Set set, Set set2, int kind) {
        this.kind = kind;
        this.first = set;
        this.second = set2;
    }

    @Override
    public final Object invoke(Object obj) {
        // Both branches make the identical call, so kind does not affect the result.
        switch (this.kind) {
            case 0:
                return DownloadManager.resolveFromSets(this.first, this.second, (String) obj);
            default:
                return DownloadManager.resolveFromSets(this.first, this.second, (String) obj);
        }
    }
}
