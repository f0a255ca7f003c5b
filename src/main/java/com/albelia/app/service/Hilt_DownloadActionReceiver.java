/*
 * Base receiver that injects DownloadActionReceiver's fields on the first onReceive, using the
 * component reached through the received Context.
 */
package com.albelia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.OnReceiveBytecodeInjectionMarker;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

@OnReceiveBytecodeInjectionMarker
public abstract class Hilt_DownloadActionReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  /**
   * Double-checked on a volatile flag under a lock, so concurrent deliveries inject only once; the
   * flag is set only after injection returns, so a failure lets the next call try again.
   */
  public void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((DownloadActionReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectDownloadActionReceiver(UnsafeCasts.<DownloadActionReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }
}
