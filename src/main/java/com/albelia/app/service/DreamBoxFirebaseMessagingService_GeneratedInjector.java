/*
 * Service-component entry point: Hilt_DreamBoxFirebaseMessagingService casts its component to this
 * interface and calls it to inject the messaging service's fields before the Firebase onCreate
 * runs.
 */
package com.albelia.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DreamBoxFirebaseMessagingService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
public interface DreamBoxFirebaseMessagingService_GeneratedInjector {
  void injectDreamBoxFirebaseMessagingService(
      DreamBoxFirebaseMessagingService dreamBoxFirebaseMessagingService);
}
