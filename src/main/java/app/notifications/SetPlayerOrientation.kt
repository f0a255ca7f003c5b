/*
 * Wraps a chosen PlayerOrientation as a NotificationAction value.
 */
package app.notifications

import com.albelia.app.core.datastore.PlayerOrientation

data class SetPlayerOrientation(val orientation: PlayerOrientation) : NotificationAction
