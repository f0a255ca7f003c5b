/*
 * Builds and creates MusicPlayerService, takes the binder it returns for the session interface,
 * and registers it with the shadow application so that any bindService to that component receives
 * it. install must run before a MediaController connects, and the returned controller lets the
 * caller destroy the service.
 */
package com.albelia.app.music

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import com.albelia.app.service.MusicPlayerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Robolectric runs no bound service by itself: as the system would, this creates the music
 * service and answers the MediaController's bindService with the service's session binder.
 */
object MusicServiceBinding {
    fun install(app: Application): ServiceController<MusicPlayerService> {
        val controller = Robolectric.buildService(MusicPlayerService::class.java).create()
        val binder = controller.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicPlayerService::class.java), binder)
        return controller
    }
}
