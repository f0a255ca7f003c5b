/*
 * Declares the Retrofit endpoints of the backend, grouped by session and passcode, app settings,
 * payments, live TV and search, the AI assistant and the radio directory. NetworkModule creates
 * the implementation from its one Retrofit, so every call passes through the auth, 401,
 * coin-signature and encryption interceptors and is decoded with the lenient Gson. Return types
 * come in three shapes. Response<T> exposes status and body. Response<ApiResponse<T>> adds the
 * envelope's success flag on top of the status. A bare type makes a non-2xx reply throw
 * HttpException instead of returning.
 */
package com.albelia.app.core.network

import com.albelia.app.data.dto.AiChatRequest
import com.albelia.app.data.dto.AiChatResponseData
import com.albelia.app.data.dto.AiConversationDetailData
import com.albelia.app.data.dto.AiConversationDto
import com.albelia.app.data.dto.AiCreditBalanceDto
import com.albelia.app.data.dto.AiMediaItemDto
import com.albelia.app.data.dto.AiUsageData
import com.albelia.app.data.dto.AnalyticsBatchRequest
import com.albelia.app.data.dto.AppUpdateDto
import com.albelia.app.data.dto.AutoRestoreData
import com.albelia.app.data.dto.CategoryBrowserData
import com.albelia.app.data.dto.CategoryDto
import com.albelia.app.data.dto.ChannelListResponse
import com.albelia.app.data.dto.ChannelSourcesData
import com.albelia.app.data.dto.FeaturedDto
import com.albelia.app.data.dto.LiveEventDetailData
import com.albelia.app.data.dto.LiveEventDto
import com.albelia.app.data.dto.PlayerMetadata
import com.albelia.app.data.dto.PopularSearchesResponse
import com.albelia.app.data.dto.RadioDto
import com.albelia.app.data.dto.SearchHistoryResponse
import com.albelia.app.data.dto.SearchResponse
import com.albelia.app.data.dto.SearchTrackRequest
import com.albelia.app.data.dto.SliderDto
import com.albelia.app.data.dto.ChallengeRespondRequest
import com.albelia.app.data.dto.ChallengeStatusData
import com.albelia.app.data.dto.FcmTokenRegisterRequest
import com.albelia.app.data.dto.HeartbeatRequest
import com.albelia.app.data.dto.PasscodeRevokeRequest
import com.albelia.app.data.dto.PasscodeStatusData
import com.albelia.app.data.dto.PasscodeVerifyData
import com.albelia.app.data.dto.PasscodeVerifyRequest
import com.albelia.app.data.dto.PaymentInfoDto
import com.albelia.app.data.dto.InitiatePaymentRequest
import com.albelia.app.data.dto.OfflinePaymentRequest
import com.albelia.app.data.dto.PaymentMethodDto
import com.albelia.app.data.dto.PaymentResponse
import com.albelia.app.data.dto.PendingChallengeData
import com.albelia.app.data.dto.ShareConfigResponse
import com.albelia.app.data.dto.PricingPlanDto
import com.albelia.app.data.dto.RadioCountriesResponse
import com.albelia.app.data.dto.RadioCountryDto
import com.albelia.app.data.dto.RadioStationDto
import com.albelia.app.data.dto.RadioStreamData
import com.albelia.app.data.dto.TrialAcceptData
import com.albelia.app.data.dto.TrialAcceptRequest
import com.albelia.app.data.dto.TrialInfoDto
import com.albelia.app.data.dto.UiConfigData
import com.albelia.app.data.dto.VerificationStatusData
import com.albelia.app.data.dto.WhatsappSupportResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's own backend. Calls that go through [safeApiCall] return a Response of the payload
 * itself; a failed call answers with a non-2xx status and a JSON `message`.
 */
interface ApiService {

    // ── Session / passcode / trial ─────────────────────────────────────────────────

    @POST("api/auth/restore")
    suspend fun restoreSession(@Body body: Map<String, String>): Response<AutoRestoreData>

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's path. With a base
     * path of /v1/ this call goes to /v1/api/passcode/verify, whereas a leading slash would send
     * it to /api/passcode/verify at the host root.
     */
    @POST("api/passcode/verify")
    suspend fun verifyPasscode(@Body request: PasscodeVerifyRequest): Response<PasscodeVerifyData>

    @POST("api/passcode/revoke")
    suspend fun revokePasscode(@Body request: PasscodeRevokeRequest): Response<PasscodeVerifyData>

    @GET("api/passcode/status")
    suspend fun getPasscodeStatus(): Response<PasscodeStatusData>

    @GET("api/passcode/payment-info")
    suspend fun getPaymentInfo(): Response<List<PaymentInfoDto>>

    /**
     * The body type is nullable, so callers must handle a 2xx Response whose body is null.
     */
    @GET("api/passcode/challenge/pending")
    suspend fun getPendingChallenge(@Query("device_id") deviceId: String): Response<PendingChallengeData?>

    /**
     * A null sessionToken leaves the X-Session-Token header off entirely, because Retrofit skips
     * null header values. With Response<Any> the body arrives as an untyped Gson value (maps,
     * lists, doubles), so the status is what callers can rely on.
     */
    @POST("api/passcode/challenge/{id}/respond")
    suspend fun respondToChallenge(
        @Path("id") challengeId: Int,
        @Header("X-Session-Token") sessionToken: String?,
        @Body request: ChallengeRespondRequest
    ): Response<Any>

    /**
     * Takes a free-form map, so the JSON field names are chosen by the caller rather than fixed by
     * a DTO.
     */
    @POST("api/passcode/challenge/cancel")
    suspend fun cancelChallenge(@Body body: Map<String, String>): Response<Any>

    @GET("api/passcode/challenge/{id}/status")
    suspend fun getChallengeStatus(
        @Path("id") challengeId: Int,
        @Query("device_id") deviceId: String
    ): Response<ChallengeStatusData>

    @GET("api/trial/info")
    suspend fun getTrialInfo(@Query("app_version_code") appVersionCode: Int): Response<TrialInfoDto>

    @POST("api/trial/accept")
    suspend fun acceptTrial(@Body request: TrialAcceptRequest): Response<TrialAcceptData>

    @POST("api/passcode/clear")
    suspend fun clearPasscode(@Body body: Map<String, String>): Response<Any>

    @POST("api/device/fcm-token")
    suspend fun registerFcmToken(@Body request: FcmTokenRegisterRequest): Response<Any>

    /**
     * The caller supplies the whole Authorization value; SessionManager passes "Bearer " followed
     * by the token it was given.
     */
    @GET("api/verification/status")
    suspend fun getVerificationStatus(@Header("Authorization") authorization: String): Response<VerificationStatusData>

    // ── App ─────────────────────────────────────────────────────────────────────────

    @GET("api/app/update")
    suspend fun checkForUpdate(@Query("version_code") currentVersionCode: Int): Response<AppUpdateDto?>

    /**
     * Values are declared String, so the lenient adapter turns numbers and booleans into text:
     * {"max": 3, "on": true} yields "3" and "true". A nested object or array value makes the parse
     * fail.
     */
    @GET("api/settings")
    suspend fun getSettings(): Response<Map<String, String>>

    @GET("api/share-config")
    suspend fun getShareConfig(@Query("version_code") versionCode: Int): Response<ShareConfigResponse>

    // ── Payments ────────────────────────────────────────────────────────────────────

    @GET("api/payments/methods")
    suspend fun getPaymentMethods(@Query("app_version_code") appVersionCode: Int?): Response<List<PaymentMethodDto>>

    @GET("api/payments/plans")
    suspend fun getPricingPlans(@Query("device_id") deviceId: String): Response<List<PricingPlanDto>>

    @POST("api/payments/initiate")
    suspend fun initiatePayment(@Body request: InitiatePaymentRequest): Response<PaymentResponse>

    /**
     * Map<String, Any> goes through Gson's untyped path, where every JSON number becomes a Double,
     * so a value sent as 12 reads back as 12.0.
     */
    @GET("api/payments/{id}/status")
    suspend fun getPaymentStatus(@Path("id") id: Long): Response<Map<String, Any>>

    @POST("api/payments/offline")
    suspend fun submitOfflinePayment(@Body request: OfflinePaymentRequest): Response<Any>

    @GET("api/whatsapp-support")
    suspend fun getWhatsappSupport(@Query("version") version: String): Response<WhatsappSupportResponse>

    /**
     * Returns the envelope without Response, so an HTTP error or an unreachable server throws from
     * this call. A 2xx reply can still carry success=false with message or error set.
     */
    @GET("api/ui-config")
    suspend fun getUiConfig(): ApiResponse<UiConfigData>

    /**
     * Response<Any>: the outcome is judged by the status alone, and the body is an untyped Gson
     * value.
     */
    @POST("api/analytics/events")
    suspend fun sendAnalyticsEvents(@Body request: AnalyticsBatchRequest): Response<Any>

    @POST("api/heartbeat")
    suspend fun heartbeat(@Body request: HeartbeatRequest): Response<Any>

    // ── Live TV: catalogue, events, player, search ────────────────────────────────

    @GET("api/categories")
    suspend fun getCategories(): Response<List<CategoryDto>>

    @GET("api/channels")
    suspend fun getChannels(@Query("category_id") categoryId: Int?): Response<ChannelListResponse>

    @GET("api/channels/{id}/sources")
    suspend fun getChannelSources(@Path("id") channelId: Int): Response<ChannelSourcesData>

    @GET("api/featured")
    suspend fun getFeatured(): Response<List<FeaturedDto>>

    @GET("api/sliders")
    suspend fun getSliders(): Response<List<SliderDto>>

    @GET("api/radios")
    suspend fun getRadios(): Response<List<RadioDto>>

    @GET("api/events")
    suspend fun getLiveEvents(): Response<List<LiveEventDto>>

    @GET("api/events/{id}")
    suspend fun getLiveEventDetail(@Path("id") eventId: Int): Response<LiveEventDetailData>

    /**
     * Three methods share this path. This overload sends both source_id and channel_id and returns
     * a bare PlayerMetadata, so a non-2xx reply throws. The next overload sends only source_id and
     * returns the status plus the envelope.
     */
    @GET("api/player/metadata")
    suspend fun getPlayerMetadata(@Query("source_id") sourceId: Int, @Query("channel_id") channelId: Int): PlayerMetadata

    @GET("api/player/metadata")
    suspend fun getPlayerMetadata(@Query("source_id") sourceId: Int): Response<ApiResponse<PlayerMetadata>>

    /**
     * Sends the same request as the one-argument getPlayerMetadata, but Gson reads the body
     * straight into PlayerMetadata fields, with no envelope, and a non-2xx reply throws.
     */
    @GET("api/player/metadata")
    suspend fun getChannelMetadata(@Query("source_id") sourceId: Int): PlayerMetadata

    @GET("api/player/categories")
    suspend fun getCategoryBrowser(): Response<ApiResponse<CategoryBrowserData>>

    /**
     * Bare return type, so a non-2xx reply throws; stamp_time is sent exactly as the caller passes
     * it.
     */
    @GET("api/search")
    suspend fun search(@Query("keyword") keyword: String, @Query("stamp_time") stampTime: Long): SearchResponse

    /**
     * The body must be a JSON array; numbers or booleans in it come back as text through the
     * lenient adapter.
     */
    @GET("api/search/suggestions")
    suspend fun getSuggestions(@Query("q") query: String): List<String>

    @POST("api/search/track")
    suspend fun trackSearch(@Body request: SearchTrackRequest): Response<Any>

    /**
     * A null category omits that parameter, while limit is always sent.
     */
    @GET("api/search/history")
    suspend fun getSearchHistory(@Query("category") category: String?, @Query("limit") limit: Int): Response<SearchHistoryResponse>

    @GET("api/search/popular")
    suspend fun getPopularSearches(@Query("category") category: String, @Query("days") days: Int, @Query("limit") limit: Int): Response<PopularSearchesResponse>

    /**
     * A null category sends the DELETE with no category parameter at all.
     */
    @DELETE("api/search/history")
    suspend fun clearHistory(@Query("category") category: String?): Response<Any>
    // ── AI assistant ────────────────────────────────────────────────────────────────

    @POST("api/ai/chat")
    suspend fun sendMessage(@Body request: AiChatRequest): Response<ApiResponse<AiChatResponseData>>

    /**
     * The AI calls carry two layers of outcome: the HTTP status on Response and the success flag
     * inside ApiResponse. A 2xx reply can still hold success=false. A null search omits the
     * parameter.
     */
    @GET("api/ai/conversations")
    suspend fun getConversations(@Query("search") search: String?): Response<ApiResponse<List<AiConversationDto>>>

    @GET("api/ai/conversations/{id}")
    suspend fun getConversation(@Path("id") id: Int): Response<ApiResponse<AiConversationDetailData>>

    @DELETE("api/ai/conversations/{id}")
    suspend fun deleteConversation(@Path("id") id: Int): Response<ApiResponse<Any>>

    @GET("api/ai/favorites")
    suspend fun getFavorites(): Response<ApiResponse<List<AiConversationDto>>>

    @POST("api/ai/conversations/{id}/favorite")
    suspend fun toggleFavorite(@Path("id") id: Int): Response<ApiResponse<Unit>>

    @GET("api/ai/media")
    suspend fun getMedia(): Response<ApiResponse<List<AiMediaItemDto>>>

    @GET("api/ai/credits")
    suspend fun getCredits(): Response<ApiResponse<AiCreditBalanceDto>>

    @GET("api/ai/usage")
    suspend fun getUsage(): Response<ApiResponse<AiUsageData>>

    @GET("api/ai/recommended-plan")
    suspend fun getRecommendedPlan(@Query("device_id") deviceId: String): Response<ApiResponse<PricingPlanDto>>

    /**
     * Retrofit URL-encodes both query values, so a query containing spaces or & is sent intact as
     * a single value.
     */
    @DELETE("api/search/history/entry")
    suspend fun removeSearchHistoryEntry(@Query("category") category: String, @Query("query") query: String): Response<Any>

    // ── Radio directory ─────────────────────────────────────────────────────────────

    @GET("api/radio/detect-country")
    suspend fun detectRadioCountry(): Response<ApiResponse<RadioCountryDto>>

    @GET("api/radio/countries")
    suspend fun getRadioCountries(): Response<RadioCountriesResponse>

    /**
     * page and limit are both always sent, and together they select one slice of a country's
     * station list.
     */
    @GET("api/radio/stations")
    suspend fun getRadioStations(
        @Query("country") country: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<ApiResponse<List<RadioStationDto>>>

    @GET("api/radio/search")
    suspend fun searchRadioStations(@Query("q") query: String, @Query("limit") limit: Int): Response<ApiResponse<List<RadioStationDto>>>

    @GET("api/radio/stations/{id}/stream")
    suspend fun getRadioStream(@Path("id") stationId: String): Response<ApiResponse<RadioStreamData>>

    @GET("api/radio/favourites")
    suspend fun getRadioFavourites(): Response<ApiResponse<List<RadioStationDto>>>

    /**
     * PUT on a station's favourite path adds it, and DELETE on the same path removes it; both ids
     * are encoded the same way as in getRadioStream.
     */
    @PUT("api/radio/favourites/{id}")
    suspend fun addRadioFavourite(@Path("id") stationId: String): Response<ApiResponse<Any>>

    @DELETE("api/radio/favourites/{id}")
    suspend fun removeRadioFavourite(@Path("id") stationId: String): Response<ApiResponse<Any>>
}
