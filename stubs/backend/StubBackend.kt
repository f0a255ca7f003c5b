// STAND-IN, not the real backend: a small local HTTP server that plays the app's own backend for
// the tests and the start command. It listens on 127.0.0.1 on a free port, serves only the calls the
// app code in the build makes, keeps its state in memory (seeded from stubs/seed.json) and computes
// each answer from the request and that state. It does the server side of the crypto handshake and
// of the AES-GCM payload encryption. It never activates a passcode, never grants a trial or premium
// (verification status is always FREE).
package com.albelia.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

object StubBackend {

    internal class CryptoSession(val key: ByteArray, val createdAt: Long)

    internal class Reply(val status: Int, val body: JsonElement)

    /** A request from another device to use the passcode of [deviceId]; [status] moves on from "pending". */
    private class Challenge(val id: Int, val deviceId: String, val deviceName: String, val createdAt: Long, val expiresAt: Long) {
        @Volatile var status = "pending"
        fun currentStatus(): String = if (status == "pending" && System.currentTimeMillis() > expiresAt) "expired" else status
    }

    internal val gson = Gson()
    private val random = SecureRandom()

    private var server: HttpServer? = null
    internal lateinit var seed: JsonObject

    // state, reset by each start()
    private val cryptoSessions = ConcurrentHashMap<String, CryptoSession>()
    /** Session tokens this server issued: none, until a test marks a payment paid (PaymentsStub.markPaid). */
    private val sessionTokens = ConcurrentHashMap<String, String>()
    private val fcmTokens = ConcurrentHashMap<String, String>()
    private val lastHeartbeat = ConcurrentHashMap<String, Long>()
    private val analyticsEvents = AtomicInteger()
    private const val CHALLENGE_TTL_MS = 60_000L
    private val challenges = ConcurrentHashMap<Int, Challenge>()
    /** Passcodes a test marked as in use on another device: passcode -> that device's id. */
    private val passcodesHeldElsewhere = ConcurrentHashMap<String, String>()
    private val challengeIds = AtomicInteger()

    /** Starts the server on 127.0.0.1 and a free port; returns its base URL (ending in "/"). */
    @JvmStatic
    @Synchronized
    fun start(): String {
        stop()
        seed = JsonParser.parseString(readSeed()).asJsonObject
        cryptoSessions.clear(); sessionTokens.clear(); fcmTokens.clear(); lastHeartbeat.clear(); analyticsEvents.set(0)
        challenges.clear(); challengeIds.set(0); passcodesHeldElsewhere.clear()
        DownloadsStub.reset()
        AiStub.reset()
        MoviesStub.reset()
        PushStub.reset()
        LiveTvStub.reset()
        YoutubeStub.reset()
        RadioStub.reset()
        MusicStub.reset()
        MusicLibraryStub.reset()
        InnertubeStub.reset()
        PaymentsStub.reset()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        http.createContext("/") { exchange ->
            exchange.use {
                try { handle(it) } catch (e: Exception) {
                    send(it, Reply(500, JsonObject().apply { addProperty("message", "Stand-in failure: $e") }), null)
                }
            }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Number of analytics events received since start(). */
    @JvmStatic
    fun analyticsEventCount(): Int = analyticsEvents.get()

    /** The FCM token the device registered, if any. */
    @JvmStatic
    fun fcmTokenOf(deviceId: String): String? = fcmTokens[deviceId]

    /** Devices whose heartbeat reached the server since start(). */
    @JvmStatic
    fun heartbeatDevices(): Set<String> = lastHeartbeat.keys.toSet()

    /**
     * Test hook: another device asks to use the passcode of [deviceId], as a verify of that passcode
     * elsewhere would; returns the challenge id. It is pending for 60 s; answering it grants nothing
     * (this server issues no session).
     */
    @JvmStatic
    fun openChallenge(deviceId: String): Int {
        val now = System.currentTimeMillis()
        val id = challengeIds.incrementAndGet()
        challenges[id] = Challenge(id, deviceId, "Test device", now, now + CHALLENGE_TTL_MS)
        return id
    }

    /**
     * Test hook: [passcode] is in use on another device, so a verify of it elsewhere is answered
     * "pending" and a challenge goes to that device; the verify itself still grants nothing.
     */
    @JvmStatic
    fun holdPasscodeElsewhere(passcode: String, holderDeviceId: String = "holder-device") {
        passcodesHeldElsewhere[passcode] = holderDeviceId
    }

    /** Test hook: the device holding the passcode rejects challenge [id]. */
    @JvmStatic
    fun rejectChallenge(id: Int) {
        challenges[id]?.let { synchronized(it) { if (it.currentStatus() == "pending") it.status = "rejected" } }
    }

    /** A session for [deviceId], as the server opens one once a payment of that device is paid (PaymentsStub.markPaid). */
    internal fun issueSession(deviceId: String): String =
        "session-" + UUID.randomUUID().toString().also { sessionTokens["session-$it"] = deviceId }

    /** Forgets every crypto session, as a server restart or expiry would. */
    @JvmStatic
    fun dropCryptoSessions() = cryptoSessions.clear()

    @JvmStatic
    fun main(args: Array<String>) {
        println(start())
        Thread.currentThread().join()
    }

    private fun readSeed(): String =
        StubBackend::class.java.getResourceAsStream("/stubs/seed.json")?.use { String(it.readBytes()) }
            ?: File("stubs/seed.json").readText()

    internal fun message(key: String): String = seed.getAsJsonObject("messages").get(key).asString

    internal fun error(status: Int, key: String): Reply =
        Reply(status, JsonObject().apply { addProperty("success", false); addProperty("message", message(key)) })

    internal fun ok(): Reply = Reply(200, JsonObject().apply { addProperty("success", true) })

    // ── HTTP ─────────────────────────────────────────────────────────────────────────

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        val raw = exchange.requestBody.readBytes()
        if (path.startsWith("/downloads/app-") && exchange.requestMethod == "GET") return sendApk(exchange)
        // other hosts the app calls (and media files): answered in plain, without the crypto session
        for (area in plainRoutes) if (area(exchange, path, raw)) return
        if (path == "/api/crypto/handshake" && exchange.requestMethod == "POST") {
            return send(exchange, handshake(JsonParser.parseString(String(raw)).asJsonObject), null)
        }

        val sessionId = exchange.requestHeaders.getFirst("X-Crypto-Session")
        val session = sessionId?.let { cryptoSessions[it] }
        if (session == null || System.currentTimeMillis() - session.createdAt > ttlMillis()) {
            sessionId?.let { cryptoSessions.remove(it) }
            return send(exchange, error(419, "crypto_session_unknown"), null)
        }
        val plain = try {
            if (raw.isEmpty()) "" else String(open(session.key, JsonParser.parseString(String(raw)).asJsonObject.get("payload").asString))
        } catch (e: Exception) {
            return send(exchange, Reply(400, JsonObject().apply { addProperty("message", "Undecryptable body") }), null)
        }
        val body = if (plain.isEmpty()) JsonNull.INSTANCE else JsonParser.parseString(plain)
        send(exchange, route(exchange, path, body, plain), session)
    }

    internal fun send(exchange: HttpExchange, reply: Reply, session: CryptoSession?) {
        var bytes = gson.toJson(reply.body).toByteArray()
        if (session != null) {
            bytes = gson.toJson(JsonObject().apply { addProperty("payload", seal(session.key, bytes)) }).toByteArray()
            exchange.responseHeaders.add("X-Encrypted", "1")
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * The release's APK: a plain file of the seeded size (not a real package), served unencrypted
     * like any file download.
     */
    private fun sendApk(exchange: HttpExchange) {
        val size = seed.getAsJsonObject("latest_release").get("apk_size_bytes").asInt
        exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
        exchange.sendResponseHeaders(200, size.toLong())
        val chunk = ByteArray(64 * 1024) { (it % 251).toByte() }
        var left = size
        while (left > 0) {
            val n = minOf(left, chunk.size)
            exchange.responseBody.write(chunk, 0, n)
            left -= n
        }
        exchange.responseBody.close()
    }

    internal fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8")
        }

    internal fun bearer(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.ifBlank { null }

    internal fun JsonElement.str(name: String): String? =
        if (isJsonObject) asJsonObject.get(name)?.takeIf { !it.isJsonNull }?.asString else null

    // ── Routes ───────────────────────────────────────────────────────────────────────

    private fun route(exchange: HttpExchange, path: String, body: JsonElement, plainBody: String): Reply {
        val method = exchange.requestMethod
        if (path.startsWith("/api/coins/")) {
            if (!coinSignatureValid(exchange, path, plainBody)) return error(401, "coin_signature_invalid")
            return PaymentsStub.coins(exchange, path, body, bearer(exchange)!!)
                ?: Reply(404, JsonObject().apply { addProperty("message", "Not served by the stand-in") })
        }
        val challenge = Regex("/api/passcode/challenge/(\\d+)/(respond|status)").matchEntire(path)
        return when {
            method == "POST" && path == "/api/auth/restore" ->
                if (body.str("device_id").isNullOrBlank()) Reply(422, JsonObject().apply { addProperty("message", "device_id is required") })
                else error(404, "no_restore")
            method == "POST" && path == "/api/passcode/verify" -> {
                val passcode = body.str("passcode")
                val holder = passcode?.let { passcodesHeldElsewhere[it] }
                when {
                    passcode.isNullOrBlank() -> error(422, "passcode_required")
                    holder != null && holder != body.str("device_id") -> verifyPending(holder)
                    else -> error(403, "passcode_refused")
                }
            }
            method == "POST" && path == "/api/passcode/revoke" ->
                if (body.str("passcode").isNullOrBlank()) error(422, "passcode_required") else error(403, "passcode_refused")
            method == "GET" && path == "/api/passcode/status" ->
                if (bearer(exchange)?.let { sessionTokens[it] } == null) error(401, "session_unknown")
                else Reply(200, JsonObject().apply { addProperty("is_trial", false) })
            method == "GET" && path == "/api/passcode/payment-info" -> Reply(200, seed.get("payment_info"))
            method == "GET" && path == "/api/passcode/challenge/pending" ->
                // Only challenges opened through openChallenge exist: this server holds no passcode.
                if (query(exchange)["device_id"].isNullOrBlank()) Reply(422, JsonObject().apply { addProperty("message", "device_id is required") })
                else pendingChallenge(query(exchange)["device_id"]!!)
            method == "POST" && path == "/api/passcode/challenge/cancel" ->
                // Challenges here are all asked by devices outside the app, so there is none to withdraw.
                if (body.str("device_id").isNullOrBlank()) Reply(422, JsonObject().apply { addProperty("message", "device_id is required") })
                else ok()
            challenge != null -> challengeCall(exchange, challenge.groupValues[1].toInt(), challenge.groupValues[2], body)
            method == "GET" && path == "/api/trial/info" -> trialInfo(exchange)
            method == "POST" && path == "/api/trial/accept" -> error(403, "trial_refused")
            method == "POST" && path == "/api/device/fcm-token" -> {
                val device = body.str("device_id"); val token = body.str("fcm_token")
                if (device.isNullOrBlank() || token.isNullOrBlank()) Reply(422, JsonObject().apply { addProperty("message", "device_id and fcm_token are required") })
                else { fcmTokens[device] = token; ok() }
            }
            method == "GET" && path == "/api/verification/status" -> Reply(200, seed.getAsJsonObject("verification").deepCopy().apply {
                addProperty("app_privilege", "FREE")
            })
            method == "GET" && path == "/api/app/update" -> appUpdate(exchange)
            method == "GET" && path == "/api/settings" -> Reply(200, seed.get("settings"))
            method == "GET" && path == "/api/ui-config" -> Reply(200, JsonObject().apply {
                addProperty("success", true)
                add("data", JsonObject().apply { addProperty("theme", seed.get("ui_theme").asString) })
            })
            method == "POST" && path == "/api/analytics/events" -> {
                val events = if (body.isJsonObject) body.asJsonObject.getAsJsonArray("events") else null
                if (events == null) Reply(422, JsonObject().apply { addProperty("message", "events are required") })
                else { analyticsEvents.addAndGet(events.size()); ok().also { (it.body as JsonObject).addProperty("received", events.size()) } }
            }
            method == "POST" && path == "/api/heartbeat" -> {
                val device = body.str("device_id")
                if (device.isNullOrBlank()) Reply(422, JsonObject().apply { addProperty("message", "device_id is required") })
                else { lastHeartbeat[device] = System.currentTimeMillis(); ok() }
            }
            else -> areaRoutes.firstNotNullOfOrNull { it(exchange, path, body) }
                ?: Reply(404, JsonObject().apply { addProperty("message", "No route $method $path") })
        }
    }

    /** Each area's backend calls (in its own file beside this one): a reply, or null when the path is not its own. */
    private val areaRoutes: List<(HttpExchange, String, JsonElement) -> Reply?> = listOf(
        PushStub::route,
        LiveTvStub::routes,
        AiStub::route,
        RadioStub::route,
        InnertubeStub::route,
        MusicStub::route,
        MusicLibraryStub::route,
        YoutubeStub::api,
        PaymentsStub::route,
    )

    /**
     * Each area's plain calls (other hosts, media files), tried before the crypto session is checked:
     * true when the area answered the exchange itself.
     */
    private val plainRoutes: List<(HttpExchange, String, ByteArray) -> Boolean> = listOf(
        DownloadsStub::plain,
        AiStub::plain,
        LiveTvStub::media,
        MusicStub::plain,
        MusicLibraryStub::plain,
        InnertubeStub::plain,
        MoviesStub::route,
        PushStub::poster,
        YoutubeStub::route,
        RadioStub::stream,
    )

    /**
     * An offer (with a fresh nonce) when the seed's trial_offer is on and the caller's version code
     * reaches its min_version_code; accepting is refused all the same.
     */
    private fun trialInfo(exchange: HttpExchange): Reply {
        val version = query(exchange)["app_version_code"]?.toIntOrNull()
            ?: return Reply(422, JsonObject().apply { addProperty("message", "app_version_code is required") })
        val offer = seed.getAsJsonObject("trial_offer")
        val days = offer.get("days").asInt
        val offered = offer.get("offered").asBoolean && version >= offer.get("min_version_code").asInt
        return Reply(200, JsonObject().apply {
            addProperty("trial_available", offered)
            addProperty("trial_days", if (offered) days else 0)
            if (offered) addProperty("nonce", UUID.randomUUID().toString())
            addProperty("message", if (offered) message("trial_offered").replace("{days}", "$days") else message("trial_unavailable"))
        })
    }

    /** The seeded release when it is newer than the caller's version code, else JSON null. */
    private fun pendingChallenge(deviceId: String): Reply =
        challenges.values.filter { it.deviceId == deviceId && it.currentStatus() == "pending" }.maxByOrNull { it.id }
            ?.let { c ->
                Reply(200, JsonObject().apply {
                    addProperty("challenge_id", c.id)
                    addProperty("device_name", c.deviceName)
                    addProperty("created_at", Instant.ofEpochMilli(c.createdAt).toString())
                    addProperty("expires_at", Instant.ofEpochMilli(c.expiresAt).toString())
                })
            } ?: Reply(200, JsonNull.INSTANCE)

    /** A challenge to the device holding the passcode; the verifying device polls its status. */
    private fun verifyPending(holderDeviceId: String): Reply {
        val now = System.currentTimeMillis()
        val c = Challenge(challengeIds.incrementAndGet(), holderDeviceId, "Another device", now, now + CHALLENGE_TTL_MS)
        challenges[c.id] = c
        return Reply(200, JsonObject().apply {
            addProperty("status", "pending")
            addProperty("challenge_id", c.id)
            addProperty("challenge_sent_at", Instant.ofEpochMilli(c.createdAt).toString())
            addProperty("challenge_expires_at", Instant.ofEpochMilli(c.expiresAt).toString())
        })
    }

    /** respond: only the device the challenge was sent to may answer, once, before it expires. */
    private fun challengeCall(exchange: HttpExchange, id: Int, op: String, body: JsonElement): Reply {
        val c = challenges[id] ?: return error(404, "challenge_unknown")
        if (op == "status") {
            if (query(exchange)["device_id"].isNullOrBlank()) return Reply(422, JsonObject().apply { addProperty("message", "device_id is required") })
            return Reply(200, JsonObject().apply { addProperty("challenge_id", c.id); addProperty("status", c.currentStatus()) })
        }
        if (exchange.requestMethod != "POST") return Reply(405, JsonObject().apply { addProperty("message", "POST only") })
        if (body.str("device_id") != c.deviceId) return error(403, "challenge_not_yours")
        synchronized(c) {
            if (c.currentStatus() != "pending") return error(409, "challenge_closed")
            c.status = when (body.str("action")) {
                "accept" -> "approved"
                "reject", "reject_and_block" -> "rejected"
                else -> return Reply(422, JsonObject().apply { addProperty("message", "action must be accept or reject") })
            }
        }
        return Reply(200, JsonObject().apply { addProperty("success", true); addProperty("status", c.status) })
    }

    private fun appUpdate(exchange: HttpExchange): Reply {
        val current = query(exchange)["version_code"]?.toIntOrNull()
            ?: return Reply(422, JsonObject().apply { addProperty("message", "version_code is required") })
        val release = seed.getAsJsonObject("latest_release")
        val latest = release.get("version_code").asInt
        if (latest <= current) return Reply(200, JsonNull.INSTANCE)
        val host = exchange.requestHeaders.getFirst("Host")
        return Reply(200, release.deepCopy().apply { addProperty("apk_url", "http://$host/downloads/app-$latest.apk") })
    }

    /** HMAC-SHA256 over method, path, timestamp and body, keyed with a session token we issued. */
    private fun coinSignatureValid(exchange: HttpExchange, path: String, plain: String): Boolean {
        val token = bearer(exchange)?.takeIf { sessionTokens.containsKey(it) } ?: return false
        val timestamp = exchange.requestHeaders.getFirst("X-Coin-Timestamp")?.toLongOrNull() ?: return false
        if (Math.abs(System.currentTimeMillis() - timestamp) > 5 * 60_000) return false
        val signature = exchange.requestHeaders.getFirst("X-Coin-Signature") ?: return false
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(token.toByteArray(), "HmacSHA256")) }
        val expected = mac.doFinal("${exchange.requestMethod}\n$path\n$timestamp\n$plain".toByteArray())
            .joinToString("") { "%02x".format(it) }
        return MessageDigest.isEqual(expected.toByteArray(), signature.toByteArray())
    }

    // ── Crypto ───────────────────────────────────────────────────────────────────────

    private fun ttlMillis(): Long = seed.get("crypto_session_ttl_seconds").asLong * 1000

    /** New AES-256 key, wrapped with the client's RSA public key (OAEP, SHA-256 / MGF1-SHA-256). */
    private fun handshake(request: JsonObject): Reply {
        val publicKey = try {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(request.get("public_key").asString)))
        } catch (e: Exception) {
            return Reply(400, JsonObject().apply { addProperty("message", "Invalid public key") })
        }
        val key = ByteArray(32).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
        val id = UUID.randomUUID().toString()
        cryptoSessions[id] = CryptoSession(key, System.currentTimeMillis())
        return Reply(200, JsonObject().apply {
            addProperty("session_id", id)
            addProperty("encrypted_key", Base64.getEncoder().encodeToString(cipher.doFinal(key)))
            addProperty("expires_in", seed.get("crypto_session_ttl_seconds").asLong)
        })
    }

    private fun seal(key: ByteArray, plain: ByteArray): String {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(plain))
    }

    private fun open(key: ByteArray, payload: String): ByteArray {
        val bytes = Base64.getDecoder().decode(payload)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, bytes, 0, 12))
        return cipher.doFinal(bytes, 12, bytes.size - 12)
    }
}
