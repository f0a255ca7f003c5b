/*
 * Posts local notifications through NotificationManagerCompat. notifySuccess and notifyError
 * differ only in the small icon, and both go through post. post makes sure the channel exists,
 * returns if notifications are disabled, builds the notification and gives it the next id from a
 * counter that every instance shares.
 */
package com.albelia.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Posts the app's own local notifications (payment results, trial and session messages) on one
 * channel. Each call posts a new notification; a missing notification permission drops it silently.
 */
class LocalNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun notifySuccess(title: String, message: String) = post(title, message, android.R.drawable.stat_sys_download_done)

    fun notifyError(title: String, message: String) = post(title, message, android.R.drawable.stat_notify_error)

    private fun post(title: String, message: String, icon: Int) {
        val manager = NotificationManagerCompat.from(context)
        // Channels exist only from API 26, so older versions skip this step; re-creating an
        // existing channel id leaves its importance as the user set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Taarifa", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        if (!manager.areNotificationsEnabled()) return
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .build()
        try {
            // Ids count up from 1000 on every post, so a new notification never replaces an
            // earlier one.
            manager.notify(nextId++, notification)
        } catch (e: SecurityException) {
            // POST_NOTIFICATIONS not granted.
        }
    }

    companion object {
        const val CHANNEL_ID = "dreambox_local"
        private var nextId = 1000
    }
}
