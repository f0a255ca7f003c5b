/*
 * Entry point that Hilt_DownloadActionReceiver uses to inject a DownloadActionReceiver; it is
 * installed in SingletonComponent, so its bindings come from the application-wide graph.
 */
package com.albelia.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DownloadActionReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface DownloadActionReceiver_GeneratedInjector {
  void injectDownloadActionReceiver(DownloadActionReceiver downloadActionReceiver);
}
