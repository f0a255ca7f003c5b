/*
 * Dagger factory for FcmTopicManager, whose only dependency is NotificationPreferences. get()
 * reads the provider and passes the value to newInstance. Although singleton scope is recorded on
 * the class, get() keeps no instance and builds a new manager on each call.
 */
package com.albelia.app.service;

import com.albelia.app.core.datastore.NotificationPreferences;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FcmTopicManager_Factory implements Factory<FcmTopicManager> {
  private final Provider<NotificationPreferences> notificationPreferencesProvider;

  public FcmTopicManager_Factory(
      Provider<NotificationPreferences> notificationPreferencesProvider) {
    this.notificationPreferencesProvider = notificationPreferencesProvider;
  }

  @Override
  public FcmTopicManager get() {
    // The preferences are read on each request for a manager, not when the factory is made.
    return newInstance(notificationPreferencesProvider.get());
  }

  public static FcmTopicManager_Factory create(
      Provider<NotificationPreferences> notificationPreferencesProvider) {
    return new FcmTopicManager_Factory(notificationPreferencesProvider);
  }

  /**
   * javax.inject overload, adapted with Providers.asDaggerProvider.
   */
  public static FcmTopicManager_Factory create(
      javax.inject.Provider<NotificationPreferences> notificationPreferencesProvider) {
    return new FcmTopicManager_Factory(Providers.asDaggerProvider(notificationPreferencesProvider));
  }

  public static FcmTopicManager newInstance(NotificationPreferences notificationPreferences) {
    return new FcmTopicManager(notificationPreferences);
  }
}
