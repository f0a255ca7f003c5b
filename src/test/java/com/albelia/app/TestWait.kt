/*
 * Polls condition on the test thread, idling Robolectric's main looper between checks, and once
 * wall-clock timeoutMs passes it fails with a message naming what was awaited.
 */
package com.albelia.app

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper, moving its clock [stepMs] on each turn (0: only what is due), until [condition] holds. */
fun waitFor(what: String, stepMs: Long = 100, timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        // Sleeps 20 ms between turns, giving other threads time to make the condition true.
        Thread.sleep(20)
    }
}
