package com.albelia.app.core.datastore

import android.content.Context

/** The passcode expiry preferences that the navigation graph's start-up expiry check is handed. */
class PasscodeExpiryPreferences(context: Context)
