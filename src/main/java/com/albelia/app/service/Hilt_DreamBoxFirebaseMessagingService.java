/*
 * Base FirebaseMessagingService for DreamBoxFirebaseMessagingService. It injects the service's
 * fields in onCreate, before the Firebase base class runs its own onCreate, using a
 * ServiceComponentManager built on first use.
 */
package com.albelia.app.service;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DreamBoxFirebaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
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
    // Lazy, double-checked creation keeps one component manager per service, so the overridable
    // createComponentManager runs at most once.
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
      // The flag is set before the cast and the call, so if injection throws it stays true and
      // later calls will not retry.
      injected = true;
      ((DreamBoxFirebaseMessagingService_GeneratedInjector) generatedComponent()).injectDreamBoxFirebaseMessagingService(UnsafeCasts.<DreamBoxFirebaseMessagingService>unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
