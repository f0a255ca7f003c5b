/*
 * Base Service that AppUpdateDownloadService extends so that Hilt can inject it. onCreate first
 * injects fields through a ServiceComponentManager created on first use, then runs the platform
 * onCreate, so subclass code after super.onCreate() sees its fields already set.
 */
package com.albelia.app.service;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_AppUpdateDownloadService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The second null check inside the lock stops two racing threads from each building a
    // component manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    if (!injected) {
      // The flag is set before injecting, so any later inject() call does nothing.
      injected = true;
      ((AppUpdateDownloadService_GeneratedInjector) generatedComponent()).injectAppUpdateDownloadService(UnsafeCasts.<AppUpdateDownloadService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
