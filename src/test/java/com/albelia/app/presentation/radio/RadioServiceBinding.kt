package com.albelia.app.presentation.radio

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import androidx.media3.session.MediaSessionService
import com.albelia.app.service.RadioPlaybackService
import com.albelia.app.service.RadioRecorderService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Robolectric runs no bound service by itself: as the system would, this creates the radio
 * playback and recorder services and answers each bind with that service's binder, matched by
 * the bind's intent (the MediaController's carries the session action).
 */
object RadioServiceBinding {
    fun install(app: Application): Pair<ServiceController<RadioPlaybackService>, ServiceController<RadioRecorderService>> =
        bind(app, RadioPlaybackService::class.java, MediaSessionService.SERVICE_INTERFACE) to bind(app, RadioRecorderService::class.java, null)

    private fun <T : Service> bind(app: Application, cls: Class<T>, action: String?): ServiceController<T> {
        val service = Robolectric.buildService(cls).create()
        val intent = Intent(action).setComponent(ComponentName(app, cls))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.get().onBind(intent))
        return service
    }
}
