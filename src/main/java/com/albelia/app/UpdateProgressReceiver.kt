/*
 * Passes each update broadcast and the current state to UpdateBroadcasts.nextState and stores the
 * result on the activity, so the dialog moves one step per broadcast.
 */
package com.albelia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import update.UpdateBroadcasts

/**
 * Moves MainActivity's update dialog along with the download's local broadcasts
 * (UPDATE_PROGRESS / UPDATE_DONE / UPDATE_ERROR).
 */
class UpdateProgressReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent leaves the dialog state as it was.
        intent ?: return
        activity.updateDialogState = UpdateBroadcasts.nextState(activity.updateDialogState, intent)
    }
}
