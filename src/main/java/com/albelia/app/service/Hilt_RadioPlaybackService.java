/*
 * Base class for RadioPlaybackService that performs Hilt field injection when the service is
 * created. onCreate runs inject before the superclass onCreate, so the injected fields exist
 * before MediaSessionService setup. The generated injector is reached through a
 * ServiceComponentManager that is created lazily the first time it is needed.
 */
package com.albelia.app.service;

import androidx.media3.session.MediaSessionService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_RadioPlaybackService extends MediaSessionService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  protected Hilt_RadioPlaybackService() {
    super();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // The volatile read skips the lock once the manager exists; the second check under the lock
    // stops two threads from both creating one.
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
    // The flag is set before injection starts, so later calls, including ones after a failed
    // injection, do nothing.
    if (!injected) {
      injected = true;
      RadioPlaybackService_GeneratedInjector injector = ((RadioPlaybackService_GeneratedInjector) generatedComponent());
      RadioPlaybackService radioPlaybackService = UnsafeCasts.unsafeCast(this);
      injector.injectRadioPlaybackService(radioPlaybackService);
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
