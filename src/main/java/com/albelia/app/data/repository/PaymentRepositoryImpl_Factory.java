/*
 * Dagger factory that builds PaymentRepositoryImpl from an ApiService provider; since no scope is
 * recorded, each get() asks the provider for a service and constructs a new repository.
 */
package com.albelia.app.data.repository;

import com.albelia.app.core.network.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PaymentRepositoryImpl_Factory implements Factory<PaymentRepositoryImpl> {
  private final Provider<ApiService> apiServiceProvider;

  public PaymentRepositoryImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public PaymentRepositoryImpl get() {
    // The provider is queried on every call, so the repository receives whatever instance the
    // provider yields at that moment.
    return newInstance(apiServiceProvider.get());
  }

  // Accepts a javax.inject provider and wraps it with Providers.asDaggerProvider before storing
  // it, so both create overloads end in the same constructor.
  public static PaymentRepositoryImpl_Factory create(
      javax.inject.Provider<ApiService> apiServiceProvider) {
    return new PaymentRepositoryImpl_Factory(Providers.asDaggerProvider(apiServiceProvider));
  }

  public static PaymentRepositoryImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new PaymentRepositoryImpl_Factory(apiServiceProvider);
  }

  public static PaymentRepositoryImpl newInstance(ApiService apiService) {
    return new PaymentRepositoryImpl(apiService);
  }
}
