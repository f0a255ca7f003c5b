/*
 * Gives a DreamBoxFirebaseMessagingService its SessionManager and AuthRepository, taking each from
 * a provider supplied at construction. The class carries no qualifier metadata, so both are
 * unqualified bindings. injectMembers sets the session manager first and the repository second,
 * calling get() on each provider at that moment. The static per-field setters write the
 * package-visible fields directly and can be used alone.
 */
package com.albelia.app.service;

import com.albelia.app.core.datastore.SessionManager;
import com.albelia.app.domain.repository.AuthRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.Provider;
import dagger.internal.Providers;
import dagger.internal.QualifierMetadata;

@DaggerGenerated
@QualifierMetadata
public final class DreamBoxFirebaseMessagingService_MembersInjector implements MembersInjector<DreamBoxFirebaseMessagingService> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DreamBoxFirebaseMessagingService_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  public static MembersInjector<DreamBoxFirebaseMessagingService> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DreamBoxFirebaseMessagingService_MembersInjector(sessionManagerProvider, authRepositoryProvider);}

  /**
   * Overload taking javax.inject providers; Providers.asDaggerProvider adapts them, so the stored
   * fields keep one type whichever create is used.
   */
  public static MembersInjector<DreamBoxFirebaseMessagingService> create(
      javax.inject.Provider<SessionManager> sessionManagerProvider,
      javax.inject.Provider<AuthRepository> authRepositoryProvider) {
    return new DreamBoxFirebaseMessagingService_MembersInjector(Providers.asDaggerProvider(sessionManagerProvider),
        Providers.asDaggerProvider(authRepositoryProvider));
  }

  @Override
  public void injectMembers(DreamBoxFirebaseMessagingService instance) {
    // Values are fetched here rather than in the constructor, so building the injector creates
    // neither dependency.
    injectSessionManager(instance, sessionManagerProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.albelia.app.service.DreamBoxFirebaseMessagingService.sessionManager")
  public static void injectSessionManager(DreamBoxFirebaseMessagingService instance,
      SessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }

  /**
   * Writes the field with no check; whatever is passed, including null, is stored as it is.
   */
  @InjectedFieldSignature("com.albelia.app.service.DreamBoxFirebaseMessagingService.authRepository")
  public static void injectAuthRepository(DreamBoxFirebaseMessagingService instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
