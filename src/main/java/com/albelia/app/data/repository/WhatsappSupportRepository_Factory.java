/*
 * Dagger factory for WhatsappSupportRepository; it stores an ApiService provider and on each get()
 * constructs a new repository from a service taken from that provider.
 */
package com.albelia.app.data.repository;

import com.albelia.app.core.network.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Singleton is only scope metadata here; get() creates a new repository on each call.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WhatsappSupportRepository_Factory implements Factory<WhatsappSupportRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public WhatsappSupportRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public WhatsappSupportRepository get() {
    // The ApiService is resolved when get() runs, so no service is held by the factory.
    return newInstance(apiServiceProvider.get());
  }

  // Wraps a javax.inject provider with Providers.asDaggerProvider, leading to the same constructor
  // as the Dagger-provider overload.
  public static WhatsappSupportRepository_Factory create(
      javax.inject.Provider<ApiService> apiServiceProvider) {
    return new WhatsappSupportRepository_Factory(Providers.asDaggerProvider(apiServiceProvider));
  }

  public static WhatsappSupportRepository_Factory create(
      Provider<ApiService> apiServiceProvider) {
    return new WhatsappSupportRepository_Factory(apiServiceProvider);
  }

  public static WhatsappSupportRepository newInstance(ApiService apiService) {
    return new WhatsappSupportRepository(apiService);
  }
}
