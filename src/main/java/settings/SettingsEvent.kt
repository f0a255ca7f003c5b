package settings

/** What the settings screen asks [com.albelia.app.presentation.settings.SettingsViewModel] to do. */
interface SettingsEvent
