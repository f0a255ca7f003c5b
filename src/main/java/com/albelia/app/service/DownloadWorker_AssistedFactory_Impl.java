/*
 * Implements the assisted factory by forwarding both runtime arguments to a
 * DownloadWorker_Factory, which adds the injected dependencies and constructs the worker.
 */
package com.albelia.app.service;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.DaggerGenerated;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

@DaggerGenerated
public final class DownloadWorker_AssistedFactory_Impl implements DownloadWorker_AssistedFactory {
  private final DownloadWorker_Factory delegateFactory;

  public DownloadWorker_AssistedFactory_Impl(DownloadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DownloadWorker create(Context appContext, WorkerParameters workerParams) {
    // The return type narrows ListenableWorker to DownloadWorker; the context and parameters pass
    // through unchanged.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static helpers wrap one new Impl in an InstanceFactory, so the returned provider always
   * yields that same object; the helpers differ only in provider type.
   */
  public static Provider<DownloadWorker_AssistedFactory> createFactoryProvider(
      DownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DownloadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static javax.inject.Provider<DownloadWorker_AssistedFactory> create(
      DownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DownloadWorker_AssistedFactory_Impl(delegateFactory));}
}
