/*
 * Base application class that builds the app-wide Hilt component on first request and injects the
 * App subclass once, before the rest of application start-up runs.
 */
package com.albelia.app;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for the application, written by hand in the generated style (no annotation processing
 * here): it owns the singleton component that every activity, service and view model component
 * hangs from.
 */
public abstract class Hilt_App extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier runs only when the manager first asks for the component, and it binds that
   * component to this application as its context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return new ApplicationComponentImpl(new ApplicationContextModule(Hilt_App.this));
    }
  });

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Injecting before super.onCreate means App's fields are filled before any start-up code that
    // follows relies on them.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag keeps a second call from injecting twice.
    if (!injected) {
      injected = true;
      ((App_GeneratedInjector) generatedComponent()).injectApp(UnsafeCasts.<App>unsafeCast(this));
    }
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }
}
