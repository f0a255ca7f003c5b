/*
 * Sets both static instance fields of WorkManagerImpl to null by reflection, so the next
 * getInstance call initialises a new instance.
 */
package com.albelia.app

import androidx.work.impl.WorkManagerImpl

/** WorkManager keeps one instance per process: drop the last test's, so this test's app starts its own (with its worker factory). */
fun resetWorkManager() {
    for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
        WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
