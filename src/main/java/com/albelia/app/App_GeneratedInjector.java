/*
 * ApplicationComponentImpl, the singleton component, implements injectApp. It builds a
 * HiltWorkerFactory whose only entry maps DownloadWorker's class name to that worker's assisted
 * factory, then stores it in App.workerFactory.
 */
package com.albelia.app;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/** Fills the application's injected fields (its WorkManager worker factory) when it is created. */
@OriginatingElement(
    topLevelClass = App.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface App_GeneratedInjector {
  void injectApp(App app);
}
