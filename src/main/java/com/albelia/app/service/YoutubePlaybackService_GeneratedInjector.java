/*
 * Hilt entry point for the service component: Hilt_YoutubePlaybackService casts its generated
 * component to this interface and calls its one method to fill the service's fields.
 */
package com.albelia.app.service;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = YoutubePlaybackService.class
)
@GeneratedEntryPoint
@InstallIn(ServiceComponent.class)
@SuppressWarnings("deprecation")
public interface YoutubePlaybackService_GeneratedInjector {
  void injectYoutubePlaybackService(YoutubePlaybackService youtubePlaybackService);
}
