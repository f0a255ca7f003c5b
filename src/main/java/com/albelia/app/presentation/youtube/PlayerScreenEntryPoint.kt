/*
 * Hilt entry point on the singleton component that hands out SubscriptionsStore to code outside
 * constructor injection.
 */
package com.albelia.app.presentation.youtube

import com.albelia.app.data.local.SubscriptionsStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PlayerScreenEntryPoint {
    fun subscriptionsStore(): SubscriptionsStore
}
