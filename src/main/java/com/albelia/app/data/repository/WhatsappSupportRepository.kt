/*
 * Holds the WhatsApp support configuration from the API in a StateFlow that screens can observe,
 * plus a loading flag. loadWhatsappSupportConfig fills the flow but skips the request while a
 * non-null value for the same version is under five minutes old. Any failed or empty response sets
 * the value back to null. The getters read the current value, so they return null until a load
 * succeeds.
 */
package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.WhatsappSupportData
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class WhatsappSupportRepository @Inject constructor(
    private val apiService: ApiService
) {

    private val _whatsappSupportConfig = MutableStateFlow<WhatsappSupportData?>(null)
    val whatsappSupportConfig: StateFlow<WhatsappSupportData?> = _whatsappSupportConfig.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    private val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Set only together with cacheTimestamp after a successful fetch, so a non-null version means
     * the cached value came from that version.
     */
    private var lastFetchedVersion: String? = null
    private var cacheTimestamp: Long = 0L
    /**
     * Equals 300,000 ms: a fetch at t=0 is reused until t=299,999 ms.
     */
    private val CACHE_DURATION_MS = 5 * 60 * 1000L // 5 minutes
    
    /**
     * Limpiar caché para permitir recargar datos
     */
    fun clearCache() {
        lastFetchedVersion = null
        cacheTimestamp = 0L
        _whatsappSupportConfig.value = null
        Log.d("WhatsappSupportRepo", "Cache cleared")
    }

    suspend fun loadWhatsappSupportConfig(forceRefresh: Boolean = false) {
        val currentVersion = "2"

        // Cache check: if same version and not expired, and not forced refresh, use cache
        if (!forceRefresh && lastFetchedVersion == currentVersion &&
            _whatsappSupportConfig.value != null &&
            (System.currentTimeMillis() - cacheTimestamp) < CACHE_DURATION_MS
        ) {
            Log.d("WhatsappSupportRepo", "Config loaded from cache for version $currentVersion")
            return
        }

        // Reached on a forced refresh, a first call, or an expired cache; for example, 301,000 ms
        // after the last fetch a new request is made.
        try {
            _isLoading.value = true
            Log.d("WhatsappSupportRepo", "Fetching config for version $currentVersion")

            val response = apiService.getWhatsappSupport(currentVersion)

            if (response.isSuccessful && response.body()?.success == true) {
                val data = response.body()?.data
                if (data != null) {
                    _whatsappSupportConfig.value = data

                    lastFetchedVersion = currentVersion
                    cacheTimestamp = System.currentTimeMillis()

                    Log.d("WhatsappSupportRepo", "Config loaded: ${data.whatsappNumber}")
                } else {
                    Log.w("WhatsappSupportRepo", "Config data is null for version $currentVersion")
                    // Failures clear the value but keep the timestamp, so the next call fetches
                    // again because the cache check also needs a non-null value.
                    _whatsappSupportConfig.value = null
                }
            } else {
                Log.w("WhatsappSupportRepo", "Failed to load config: ${response.message()}")
                _whatsappSupportConfig.value = null
            }

        } catch (e: Exception) {
            Log.e("WhatsappSupportRepo", "Error loading config", e)
            _whatsappSupportConfig.value = null
        } finally {
            // Runs after success, failure and exceptions alike, so the loading flag does not stay
            // true once the call returns.
            _isLoading.value = false
        }
    }

    fun isWhatsappSupportAvailable(): Boolean {
        return _whatsappSupportConfig.value != null
    }

    fun getWhatsappMessage(): String? {
        return _whatsappSupportConfig.value?.message
    }

    fun getWhatsappNumber(): String? {
        return _whatsappSupportConfig.value?.whatsappNumber
    }

    fun getWhatsappUrl(): String? {
        return _whatsappSupportConfig.value?.whatsappUrl
    }

    fun isLoading(): StateFlow<Boolean> {
        return isLoading
    }
}
