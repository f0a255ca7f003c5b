/*
 * Wraps the backend's radio endpoints, which return a Retrofit Response holding an ApiResponse
 * envelope, into Kotlin Results. call() unwraps the envelope, rethrows cancellation and turns any
 * other error into a failure. Favourites live in a MutableStateFlow that starts as null.
 * getFavourites loads them on first collection. Saving or removing a favourite always refetches
 * the list afterwards, so collectors see the backend's list rather than a local edit. A failed
 * refresh leaves the last list in place.
 */
package com.albelia.app.data.repository

import com.albelia.app.core.network.ApiResponse
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.RadioCountryDto
import com.albelia.app.data.dto.RadioStationDto
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart
import retrofit2.Response

/**
 * The radio directory of the app's backend: the caller's country, the countries, stations by
 * country in pages, search, stream URLs and the favourites the backend keeps for the caller.
 */
class RadioRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) {
    /** The backend's favourites as last read; null until the first read succeeds. */
    private val favourites = MutableStateFlow<List<RadioStationDto>?>(null)

    /** The country the backend places the caller in, by name. */
    suspend fun detectCountry(): Result<String> = call { apiService.detectRadioCountry() }.map { it.name }

    /**
     * This does not go through call(). It does not check data for null, and its failure message is
     * always the HTTP code, never the body's message.
     */
    suspend fun getCountries(): Result<List<RadioCountryDto>> = try {
        val response = apiService.getRadioCountries()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) Result.success(body.data)
        else Result.failure(Exception("HTTP ${response.code()}"))
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops rather than reporting a failed fetch.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** One page (from 0) of [PAGE_SIZE] stations of a country, given by name or code. */
    suspend fun getCountryStations(countryCode: String, page: Int): Result<List<RadioStationDto>> =
        call { apiService.getRadioStations(countryCode, page, PAGE_SIZE) }

    suspend fun searchStations(query: String, limit: Int): Result<List<RadioStationDto>> =
        call { apiService.searchRadioStations(query, limit) }

    suspend fun getStreamUrl(id: String): Result<String> = call { apiService.getRadioStream(id) }.map { it.streamUrl }

    /** The favourites, read from the backend on first collection and again after each change. */
    fun getFavourites(): Flow<List<RadioStationDto>> =
        favourites.onStart { if (favourites.value == null) refreshFavourites() }.filterNotNull()

    /**
     * The add's own Result is dropped. The list is refreshed either way, so a failed add shows
     * only as an unchanged list.
     */
    suspend fun saveToFavourites(station: RadioStationDto) {
        call { apiService.addRadioFavourite(station.id) }
        refreshFavourites()
    }

    suspend fun removeFromFavourites(id: String) {
        // As with saving, a failed removal is silent, and the refresh runs regardless.
        call { apiService.removeRadioFavourite(id) }
        refreshFavourites()
    }

    private suspend fun refreshFavourites() {
        // Only a success updates the flow. If the first read fails, the value stays null and
        // getFavourites' filterNotNull holds collectors until a later refresh succeeds.
        call { apiService.getRadioFavourites() }.onSuccess { favourites.value = it }
    }

    /** A 2xx reply with success true and data is a success; anything else a failure. */
    private suspend fun <T> call(block: suspend () -> Response<ApiResponse<T>>): Result<T> = try {
        val response = block()
        val body = response.body()
        val data = body?.data
        // All three conditions must hold. For example, HTTP 200 with success true but null data is
        // a failure, whose message is the body's message or "HTTP 200".
        if (response.isSuccessful && body?.success == true && data != null) Result.success(data)
        else Result.failure(Exception(body?.message ?: "HTTP ${response.code()}"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    companion object {
        /**
         * This size is sent with every getCountryStations request, so page n covers stations n*50
         * to n*50+49.
         */
        const val PAGE_SIZE = 50
    }
}
