package inapp

/**
 * A message from an `inapp_message` push, shown over the running app. [buttons] is the raw JSON
 * the push carried; [dismissPersistent] means a dismissal is remembered so it does not show again.
 */
data class InAppMessage(
    val messageId: String,
    val title: String,
    val body: String,
    val imageUrl: String?,
    val buttons: String?,
    val dismissPersistent: Boolean,
)
