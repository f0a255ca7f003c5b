/*
 * Keeps the device's session token, passcode, trial flags and a few server-pushed values in one
 * Preferences DataStore named session_prefs. It exposes them both as Flows for observers and as
 * suspend one-shot reads. Every write goes through the private edit helper, which runs the
 * DataStore transaction on Dispatchers.IO; reads either map the shared data stream or take its
 * first value. A session is saved in one transaction and cleared in one transaction, so readers
 * never see a token without its passcode. fetchAndCacheVerificationStatus is the only network call
 * here; it uses the ApiService that NetworkModule stores in Retrofit.apiService when Hilt first
 * provides it.
 */
package com.albelia.app.core.datastore

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.albelia.app.AppPrivilege
import com.albelia.app.Retrofit
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.PaymentInfoDto
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate keeps one DataStore per process for this file name. Declaring
 * it at top level keeps several SessionManager instances from opening session_prefs twice, which
 * DataStore refuses.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session_prefs")

/**
 * The device's passcode / trial session and the small server-driven state around it (privilege
 * banners, theme, logout reason, pending challenge, payment events), kept in DataStore.
 */
class SessionManager(context: Context) {

    // The application context is held, so keeping this object alive never pins an Activity.
    private val appContext = context.applicationContext
    private val dataStore = appContext.sessionDataStore
    // Every flow below maps this single stream, so any edit re-emits to all of them, even when
    // their own key did not change.
    private val data: Flow<Preferences> get() = dataStore.data

    // With extraBufferCapacity 1, tryEmit succeeds without a waiting collector. With no
    // subscribers the signal is dropped, and while one signal is still buffered a second tryEmit
    // fails, so this is a notification, not a count.
    private val _pendingChallengeCleared = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Emits each time the pending challenge is cleared. */
    val pendingChallengeCleared: Flow<Unit> = _pendingChallengeCleared

    // ── Session ─────────────────────────────────────────────────────────────────────

    /** ANDROID_ID, the id the backend knows this device by. */
    @SuppressLint("HardwareIds")
    val deviceIdFlow: Flow<String?> =
        flowOf(Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID))

    // Absent keys map to null; only isTrialFlow substitutes a default (false).
    val passcodeFlow: Flow<String?> = data.map { it[PASSCODE] }
    val expiresAtFlow: Flow<String?> = data.map { it[EXPIRES_AT] }
    val isTrialFlow: Flow<Boolean> = data.map { it[IS_TRIAL] ?: false }
    val trialMessageFlow: Flow<String?> = data.map { it[TRIAL_MESSAGE] }
    // A blank token counts as logged out, the same test getSessionToken applies when it turns
    // blank into null.
    val isLoggedIn: Flow<Boolean> = data.map { !it[SESSION_TOKEN].isNullOrBlank() }
    val hasPasscode: Flow<Boolean> = data.map { !it[PASSCODE].isNullOrBlank() }

    // Activation is the same signal as holding a non-blank session token.
    fun isActivated(): Flow<Boolean> = isLoggedIn

    /** DataStore runs an edit's block in the caller's context: edits go off the main thread. */
    private suspend fun edit(transform: suspend (MutablePreferences) -> Unit) =
        withContext(Dispatchers.IO) { dataStore.edit(transform) }

    // Reads the current snapshot once; a stored "" or "  " comes back as null, so callers only
    // ever see a usable token or null.
    suspend fun getSessionToken(): String? = data.first()[SESSION_TOKEN]?.ifBlank { null }

    /** The token sent as Bearer; the session token under another name. */
    suspend fun getAccessToken(): String? = getSessionToken()

    // All fields land in one edit, so a reader sees either the old session or the new one, never a
    // mix. A null trialMessage or userExpdate removes the value left by an earlier session instead
    // of keeping it.
    suspend fun savePasscodeSession(
        sessionToken: String,
        passcode: String,
        expiresAt: String,
        isTrial: Boolean = false,
        trialMessage: String? = null,
        userExpdate: String? = null
    ) {
        edit {
            it[SESSION_TOKEN] = sessionToken
            it[PASSCODE] = passcode
            it[EXPIRES_AT] = expiresAt
            it[IS_TRIAL] = isTrial
            if (trialMessage != null) it[TRIAL_MESSAGE] = trialMessage else it.remove(TRIAL_MESSAGE)
            if (userExpdate != null) it[USER_EXPDATE] = userExpdate else it.remove(USER_EXPDATE)
        }
    }

    // Only the session keys are removed. The FCM token, logout reason, challenge, payment and
    // server-driven values survive a logout.
    suspend fun clearSession() {
        edit {
            for (key in listOf(SESSION_TOKEN, PASSCODE, EXPIRES_AT, TRIAL_MESSAGE, USER_EXPDATE)) it.remove(key)
            it.remove(IS_TRIAL)
        }
    }

    // ── FCM ─────────────────────────────────────────────────────────────────────────

    suspend fun getFcmToken(): String? = data.first()[FCM_TOKEN]

    suspend fun saveFcmToken(token: String) {
        edit { it[FCM_TOKEN] = token }
    }

    // ── Logout reason / challenge / payment events ────────────────────────────────────

    fun getLogoutReason(): Flow<String?> = data.map { it[LOGOUT_REASON] }

    // The reason stays stored, across restarts too, until clearLogoutReason removes it;
    // clearSession does not touch it.
    suspend fun saveLogoutReason(reason: String) {
        edit { it[LOGOUT_REASON] = reason }
    }

    suspend fun clearLogoutReason() {
        edit { it.remove(LOGOUT_REASON) }
    }

    // Only one pending id is kept; saving a new challenge replaces the previous id.
    suspend fun savePendingChallenge(challengeId: Int) {
        edit { it[PENDING_CHALLENGE_ID] = challengeId }
    }

    suspend fun clearPendingChallenge() {
        edit { it.remove(PENDING_CHALLENGE_ID) }
        // The signal fires after the edit has committed, so a collector that then reads the store
        // finds the id already gone.
        _pendingChallengeCleared.tryEmit(Unit)
    }

    suspend fun saveChallengeOutcome(outcome: String) {
        edit { it[CHALLENGE_OUTCOME] = outcome }
    }

    // Same rule as the session save: a null optional field removes the previous event's value, so
    // an old reason never sticks to a new event type.
    suspend fun savePaymentEvent(
        type: String,
        passcode: String? = null,
        reason: String? = null,
        whatsapp: String? = null
    ) {
        edit {
            it[PAYMENT_EVENT_TYPE] = type
            if (passcode != null) it[PAYMENT_EVENT_PASSCODE] = passcode else it.remove(PAYMENT_EVENT_PASSCODE)
            if (reason != null) it[PAYMENT_EVENT_REASON] = reason else it.remove(PAYMENT_EVENT_REASON)
            if (whatsapp != null) it[PAYMENT_EVENT_WHATSAPP] = whatsapp else it.remove(PAYMENT_EVENT_WHATSAPP)
        }
    }

    /** The last payment outcome a push saved: its type (approved / rejected), passcode, reason and WhatsApp number. */
    val paymentEvent: Flow<List<String?>?> = data.map { p ->
        p[PAYMENT_EVENT_TYPE]?.let { listOf(it, p[PAYMENT_EVENT_PASSCODE], p[PAYMENT_EVENT_REASON], p[PAYMENT_EVENT_WHATSAPP]) }
    }

    suspend fun setPaymentCompleted(completed: Boolean) {
        edit { it[PAYMENT_COMPLETED] = completed }
    }

    /** The payment method the user picked on the passcode portal, stored as JSON. */
    fun getSelectedPaymentInfo(): Flow<PaymentInfoDto?> = data.map { prefs ->
        prefs[SELECTED_PAYMENT_INFO]?.let { json ->
            try { gson.fromJson(json, PaymentInfoDto::class.java) } catch (e: Exception) { null }
        }
    }

    // ── Server-driven state ──────────────────────────────────────────────────────────

    /**
     * Asks the server which privilege the session [token] has and caches the banner texts that
     * come with it. Null when the server could not be asked (nothing cached then).
     */
    suspend fun fetchAndCacheVerificationStatus(token: String): AppPrivilege? {
        val result = safeApiCall { Retrofit.apiService.getVerificationStatus("Bearer $token") }
        // Any non-success outcome, including Loading or Idle, returns null and leaves the cached
        // banner values as they were.
        if (result !is ApiResult.Success) return null
        val status = result.data
        // The server's name is passed through AppPrivilege.fromName, and the resulting enum's own
        // name is what gets stored.
        val privilege = AppPrivilege.fromName(status.appPrivilege)
        // Texts sent as null are removed rather than left at their old values, while both
        // visibility flags are always overwritten.
        edit {
            it[APP_PRIVILEGE] = privilege.name
            if (status.bannerText != null) it[BANNER_TEXT] = status.bannerText else it.remove(BANNER_TEXT)
            if (status.polsText != null) it[POLS_TEXT] = status.polsText else it.remove(POLS_TEXT)
            it[BANNER_VISIBLE] = status.bannerVisible
            it[POLS_VISIBLE] = status.polsVisible
        }
        return privilege
    }

    suspend fun getBannerText(): String? = data.first()[BANNER_TEXT]
    suspend fun getPolsText(): String? = data.first()[POLS_TEXT]
    // Missing flags read as false, so banners stay hidden until a verification status has been
    // cached.
    suspend fun getBannerVisible(): Boolean = data.first()[BANNER_VISIBLE] ?: false
    suspend fun getPolsVisible(): Boolean = data.first()[POLS_VISIBLE] ?: false

    suspend fun saveServerTheme(themeName: String) {
        edit { it[SERVER_THEME] = themeName }
    }

    // The key strings are the names stored on disk. Renaming one moves where its value is read and
    // written and leaves the old value unreachable.
    private companion object {
        val gson = Gson()

        val SESSION_TOKEN = stringPreferencesKey("session_token")
        val PASSCODE = stringPreferencesKey("passcode")
        val EXPIRES_AT = stringPreferencesKey("expires_at")
        val IS_TRIAL = booleanPreferencesKey("is_trial")
        val TRIAL_MESSAGE = stringPreferencesKey("trial_message")
        val USER_EXPDATE = stringPreferencesKey("user_expdate")
        val FCM_TOKEN = stringPreferencesKey("fcm_token")
        val LOGOUT_REASON = stringPreferencesKey("logout_reason")
        val PENDING_CHALLENGE_ID = intPreferencesKey("pending_challenge_id")
        val CHALLENGE_OUTCOME = stringPreferencesKey("challenge_outcome")
        val PAYMENT_EVENT_TYPE = stringPreferencesKey("payment_event_type")
        val PAYMENT_EVENT_PASSCODE = stringPreferencesKey("payment_event_passcode")
        val PAYMENT_EVENT_REASON = stringPreferencesKey("payment_event_reason")
        val PAYMENT_EVENT_WHATSAPP = stringPreferencesKey("payment_event_whatsapp")
        val PAYMENT_COMPLETED = booleanPreferencesKey("payment_completed")
        val SELECTED_PAYMENT_INFO = stringPreferencesKey("selected_payment_info")
        val APP_PRIVILEGE = stringPreferencesKey("app_privilege")
        val BANNER_TEXT = stringPreferencesKey("banner_text")
        val POLS_TEXT = stringPreferencesKey("pols_text")
        val BANNER_VISIBLE = booleanPreferencesKey("banner_visible")
        val POLS_VISIBLE = booleanPreferencesKey("pols_visible")
        val SERVER_THEME = stringPreferencesKey("server_theme")
    }
}
