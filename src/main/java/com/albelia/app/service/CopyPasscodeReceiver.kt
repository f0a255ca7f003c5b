/*
 * Handles a COPY_PASSCODE broadcast by copying the passcode string extra to the system clipboard
 * as plain text, then confirming with a long toast and a debug log.
 */
package com.albelia.app.service

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

class CopyPasscodeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action == "com.albelia.app.COPY_PASSCODE") {
            val passcode = intent.getStringExtra("passcode")
            // A missing, empty or whitespace-only extra leaves the clipboard untouched and shows
            // no toast.
            if (!passcode.isNullOrBlank()) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Passcode", passcode)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "Passcode copied to clipboard: $passcode", Toast.LENGTH_LONG).show()
                Log.d("CopyPasscodeReceiver", "Passcode copied")
            }
        }
    }
}
