/*
 * Exercises the app's real OkHttp and Retrofit stack against StubBackend: the interceptors
 * NetworkModule wires up, the AES crypto session with its RSA handshake, and safeApiCall's mapping
 * of replies to ApiResult. setUp builds the graph by hand from the DI modules' provider functions
 * and wipes persisted session state before each test. The tests cover handshake renewal after the
 * server forgets crypto sessions, logout on a 401, a refused passcode and an unreachable server.
 */
package com.albelia.app.core.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.albelia.app.core.coin.CoinSignatureInterceptor
import com.albelia.app.core.crypto.AesSessionManager
import com.albelia.app.core.crypto.CryptoInterceptor
import com.albelia.app.core.crypto.CryptoSessionStore
import com.albelia.app.core.crypto.RsaKeyManager
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.di.CryptoModule
import com.albelia.app.core.di.NetworkModule
import com.albelia.app.data.dto.FcmTokenRegisterRequest
import com.albelia.app.data.repository.AuthRepositoryImpl
import com.albelia.stubs.StubBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The backend client (interceptors, crypto session, safeApiCall) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackendClientTest {

    /**
     * Rebuilt in setUp for every test; sessionManager and aes are also read directly to check what
     * the calls left behind.
     */
    private lateinit var sessionManager: SessionManager
    private lateinit var aes: AesSessionManager
    private lateinit var api: ApiService

    @Before
    fun setUp() = runBlocking {
        // Set before the Retrofit instance below is built, so the client points at the server this
        // test just started.
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, StubBackend.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        sessionManager = SessionManager(context)
        // The handshake goes through its own client from providePlainOkHttpClient, outside the
        // interceptor chain built below.
        aes = AesSessionManager(
            RsaKeyManager(),
            CryptoSessionStore(context),
            CryptoModule.provideCryptoHandshakeService(CryptoModule.providePlainOkHttpClient())
        )
        // The same four interceptors the app's DI graph uses, so these calls take the request and
        // reply path the app takes.
        val client = NetworkModule.provideOkHttpClient(
            AuthInterceptor(sessionManager),
            UnauthorizedInterceptor(sessionManager),
            CoinSignatureInterceptor(sessionManager),
            CryptoInterceptor(aes, sessionManager)
        )
        api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(client))
        // DataStore instances outlive a test in this process: start from an empty session
        aes.clearSession()
        sessionManager.clearSession()
        // Clearing the logout reason as well means the 401 test can only see a reason written
        // during its own run.
        sessionManager.clearLogoutReason()
    }

    /**
     * Also runs after serverDownIsANetworkError, which has already stopped the server itself.
     */
    @After
    fun tearDown() = StubBackend.stop()

    @Test
    fun encryptedCallsHandshakeAndRenewAnUnknownSession() = runBlocking {
        // No crypto session is stored yet, so this first encrypted call must handshake; Success
        // means the reply was decrypted and parsed into a settings map.
        val settings = safeApiCall { api.getSettings() }
        assertEquals("Featured", (settings as ApiResult.Success).data["featured_section_title"])
        // The handshake's session id, kept to compare after the server forgets it.
        val first = aes.loadSession()!!.sessionId

        // The server forgets every crypto session while the client still holds its id.
        StubBackend.dropCryptoSessions()
        // a request body goes out encrypted and the server must read it to accept it
        val registered = safeApiCall { api.registerFcmToken(FcmTokenRegisterRequest("dev-1", "tok-1")) }
        // Success requires the client to notice the unknown session, handshake again and resend
        // the body under the new key.
        assertTrue(registered is ApiResult.Success)
        // A different id shows a fresh handshake took place rather than reuse of the old session.
        assertNotEquals(first, aes.loadSession()!!.sessionId)
    }

    @Test
    fun unauthorizedReplyEndsTheStoredSession() = runBlocking {
        sessionManager.savePasscodeSession("stale-token", "123456", "2030-01-01 00:00:00")

        val status = AuthRepositoryImpl(api, sessionManager).getPasscodeStatus()

        // The 401 still comes back as an Error carrying its code; ending the session happens
        // alongside that result.
        assertEquals(401, (status as ApiResult.Error).code)
        assertFalse(sessionManager.isLoggedIn.first())
        assertEquals(UnauthorizedInterceptor.LOGOUT_REASON, sessionManager.getLogoutReason().first())
    }

    @Test
    fun serverDownIsANetworkError() = runBlocking {
        // With nothing listening the connection fails, which safeApiCall reports as NetworkError
        // rather than an Error with a code.
        StubBackend.stop()
        assertTrue(safeApiCall { api.getSettings() } is ApiResult.NetworkError)
    }

    @Test
    fun refusedPasscodeKeepsTheDeviceLoggedOut() = runBlocking {
        // Nothing was saved in this test, so the device starts logged out and the server refuses
        // the passcode with 403.
        val result = AuthRepositoryImpl(api, sessionManager).verifyPasscode("123456", "dev-1", 240)

        val error = result as ApiResult.Error
        assertEquals(403, error.code)
        // The message carries the server's refusal text, matched only by its start.
        assertTrue(error.message.startsWith("Passcode haikubaliki"))
        // A refused verification must not save a session.
        assertFalse(sessionManager.isLoggedIn.first())
    }
}
