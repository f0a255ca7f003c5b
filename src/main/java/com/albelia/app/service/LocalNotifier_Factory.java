/*
 * Dagger factory that builds a LocalNotifier from the application Context. get pulls a Context
 * from the provider and passes it to newInstance, so each call to get makes a new LocalNotifier;
 * the singleton scope appears here only as metadata. The two create overloads take either a Dagger
 * provider or a javax.inject provider, and the latter is wrapped with Providers.asDaggerProvider.
 */
package com.albelia.app.service;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LocalNotifier_Factory implements Factory<LocalNotifier> {
  private final Provider<Context> contextProvider;

  public LocalNotifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalNotifier get() {
    return newInstance(contextProvider.get());
  }

  public static LocalNotifier_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new LocalNotifier_Factory(Providers.asDaggerProvider(contextProvider));
  }

  public static LocalNotifier_Factory create(Provider<Context> contextProvider) {
    return new LocalNotifier_Factory(contextProvider);
  }

  public static LocalNotifier newInstance(Context context) {
    return new LocalNotifier(context);
  }
}
