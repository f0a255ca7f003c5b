/*
 * Entry point in the service component that Hilt_AppUpdateDownloadService casts its component to,
 * then calls in order to inject an AppUpdateDownloadService.
 */
package com.albelia.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AppUpdateDownloadService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface AppUpdateDownloadService_GeneratedInjector {
  void injectAppUpdateDownloadService(AppUpdateDownloadService appUpdateDownloadService);
}
