/*
 * Stored by name, so renaming a constant makes old saved values read as PORTRAIT.
 */
package com.albelia.app.core.datastore

/** How the full-screen player is held. */
enum class PlayerOrientation {
    PORTRAIT,
    LANDSCAPE,
}
