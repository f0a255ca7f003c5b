// STAND-IN, not the real backend: the payments and coins part of the stand-in backend
// (StubBackend.kt). It answers the app's payment calls from the "payments" key of stubs/seed.json:
// payment methods, pricing plans, mobile-money payments (initiated, then polled), offline payments
// (reference and screenshot, kept for review), and the coin wallet (state, unlocks, coin purchases).
// It is no payment gateway: every payment stays pending (offline ones pending review) until a test's
// own call marks it paid (markPaid, markCoinPaid); nothing here ever does so by itself.
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.albelia.stubs.StubBackend.str
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

internal object PaymentsStub {

    /** A payment for a pricing plan; [status] is pending, pending_review, completed or failed. */
    class Payment(val id: Int, val deviceId: String, val planId: Long, val methodId: Int, val phone: String?) {
        @Volatile var status = "pending"
        var reference: String? = null
        var screenshotBytes: Int = 0
    }

    /** A coin purchase by the wallet of [owner] (the session token it was made with). */
    private class CoinPayment(val id: Long, val owner: String, val plan: JsonObject) {
        @Volatile var status = "pending"
    }

    private val payments = ConcurrentHashMap<Int, Payment>()
    private val coinPayments = ConcurrentHashMap<Long, CoinPayment>()
    private val wallets = ConcurrentHashMap<String, Int>()
    private val unlocks = ConcurrentHashMap<String, MutableSet<Int>>()
    private val ids = AtomicInteger()

    private val seed: JsonObject get() = StubBackend.seed.getAsJsonObject("payments")

    fun reset() {
        payments.clear(); coinPayments.clear(); wallets.clear(); unlocks.clear(); ids.set(0)
    }

    /** Test hook: the payment [id] was paid; the server then opens a session for its device and returns its token. */
    @JvmStatic
    fun markPaid(id: Int): String {
        val payment = payments.getValue(id)
        payment.status = "completed"
        return StubBackend.issueSession(payment.deviceId)
    }

    /** Test hook: the coin purchase [id] was paid; its coins go into the buyer's wallet. */
    @JvmStatic
    fun markCoinPaid(id: Long) {
        val payment = coinPayments.getValue(id)
        synchronized(payment) {
            if (payment.status != "pending") return
            payment.status = "completed"
            wallets.merge(payment.owner, payment.plan.get("coin_amount").asInt, Int::plus)
        }
    }

    /** Test hook: the payments received so far (offline ones with their reference and screenshot size). */
    @JvmStatic
    fun payments(): List<Payment> = payments.values.sortedBy { it.id }

    private fun message(key: String) = seed.getAsJsonObject("messages").get(key).asString

    private fun refusal(status: Int, key: String) =
        Reply(status, JsonObject().apply { addProperty("success", false); addProperty("message", message(key)) })

    private fun method(id: Int?): JsonObject? =
        seed.getAsJsonArray("methods").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id }

    private fun plan(id: Long?): JsonObject? = seed.getAsJsonArray("plans").map { it.asJsonObject }
        .firstOrNull { it.get("id").asLong == id && it.get("is_enabled").asBoolean }

    /** A mobile-money number: 9 to 15 digits, with an optional leading '+'. */
    private fun phoneValid(phone: String?) = phone != null && Regex("\\+?\\d{9,15}").matches(phone)

    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        val method = exchange.requestMethod
        val status = Regex("/api/payments/(\\d+)/status").matchEntire(path)
        return when {
            method == "GET" && path == "/api/payments/methods" -> Reply(200, seed.get("methods"))
            method == "GET" && path == "/api/payments/plans" ->
                if (StubBackend.query(exchange)["device_id"].isNullOrBlank()) refusal(422, "device_required")
                else Reply(200, JsonArray().apply { seed.getAsJsonArray("plans").filter { it.asJsonObject.get("is_enabled").asBoolean }.forEach { add(it) } })
            method == "POST" && path == "/api/payments/initiate" -> initiate(body)
            method == "POST" && path == "/api/payments/offline" -> offline(body)
            method == "GET" && status != null -> payments[status.groupValues[1].toInt()]?.let { p ->
                Reply(200, JsonObject().apply { addProperty("payment_request_id", p.id); addProperty("status", p.status) })
            } ?: refusal(404, "payment_unknown")
            else -> null
        }
    }

    private fun initiate(body: JsonElement): Reply {
        val device = body.str("device_id")
        val methodId = body.str("method_id")?.toIntOrNull()
        val method = method(methodId)
        val planId = body.str("plan_id")?.toLongOrNull()
        return when {
            device.isNullOrBlank() -> refusal(422, "device_required")
            plan(planId) == null -> refusal(404, "plan_unknown")
            method == null -> refusal(404, "method_unknown")
            method.get("autoGatewayContext").isJsonNull -> refusal(422, "method_offline_only")
            !phoneValid(body.str("phone_number")) -> refusal(422, "phone_invalid")
            else -> {
                val p = Payment(ids.incrementAndGet(), device, planId!!, methodId!!, body.str("phone_number"))
                payments[p.id] = p
                Reply(200, JsonObject().apply {
                    addProperty("success", true)
                    addProperty("message", message("payment_pending"))
                    add("data", JsonObject().apply { addProperty("payment_request_id", p.id); addProperty("status", p.status) })
                })
            }
        }
    }

    private fun offline(body: JsonElement): Reply {
        val device = body.str("device_id")
        val methodId = body.str("method_id")?.toIntOrNull()
        val planId = body.str("plan_id")?.toLongOrNull()
        val screenshot = body.str("screenshot_base64")?.let {
            try { Base64.getDecoder().decode(it) } catch (e: IllegalArgumentException) { return refusal(422, "screenshot_invalid") }
        }
        return when {
            device.isNullOrBlank() -> refusal(422, "device_required")
            plan(planId) == null -> refusal(404, "plan_unknown")
            method(methodId) == null -> refusal(404, "method_unknown")
            body.str("reference").isNullOrBlank() -> refusal(422, "reference_required")
            else -> {
                val p = Payment(ids.incrementAndGet(), device, planId!!, methodId!!, null).apply {
                    status = "pending_review"
                    reference = body.str("reference")
                    screenshotBytes = screenshot?.size ?: 0
                }
                payments[p.id] = p
                Reply(200, JsonObject().apply {
                    addProperty("success", true)
                    addProperty("message", message("offline_pending_review"))
                    add("data", JsonObject().apply { addProperty("payment_request_id", p.id); addProperty("status", p.status) })
                })
            }
        }
    }

    /** The signed coin calls (StubBackend has checked the signature); [owner] is the session token. */
    fun coins(exchange: HttpExchange, path: String, body: JsonElement, owner: String): Reply? {
        val method = exchange.requestMethod
        val status = Regex("/api/coins/payments/(\\d+)").matchEntire(path)
        val balance = wallets[owner] ?: 0
        return when {
            method == "GET" && path == "/api/coins/state" -> Reply(200, JsonObject().apply {
                addProperty("balance", balance)
                addProperty("coins_per_episode", seed.get("coins_per_episode").asInt)
                addProperty("free_episodes_count", seed.get("free_episodes_count").asInt)
                add("plans", seed.get("coin_plans"))
            })
            method == "GET" && path == "/api/coins/unlocks" -> {
                val subject = StubBackend.query(exchange)["subject_id"] ?: return refusal(422, "subject_required")
                Reply(200, JsonObject().apply {
                    addProperty("subject_id", subject)
                    add("unlocked_episodes", JsonArray().apply { unlocks["$owner/$subject"]?.sorted()?.forEach { add(it) } })
                })
            }
            method == "POST" && path == "/api/coins/unlock" -> unlock(owner, body)
            method == "POST" && path == "/api/coins/payments" -> {
                val plan = seed.getAsJsonArray("coin_plans").map { it.asJsonObject }
                    .firstOrNull { it.get("id").asLong == body.str("coin_plan_id")?.toLongOrNull() }
                val payMethod = method(body.str("method_id")?.toIntOrNull())
                when {
                    plan == null -> refusal(404, "plan_unknown")
                    payMethod == null -> refusal(404, "method_unknown")
                    payMethod.get("autoGatewayContext").isJsonNull -> refusal(422, "method_offline_only")
                    !phoneValid(body.str("phone_number")) -> refusal(422, "phone_invalid")
                    else -> {
                        val p = CoinPayment(ids.incrementAndGet().toLong(), owner, plan)
                        coinPayments[p.id] = p
                        Reply(200, JsonObject().apply {
                            addProperty("success", true)
                            addProperty("payment_request_id", p.id)
                            addProperty("message", message("payment_pending"))
                        })
                    }
                }
            }
            method == "GET" && status != null -> {
                val p = coinPayments[status.groupValues[1].toLong()]?.takeIf { it.owner == owner }
                    ?: return refusal(404, "payment_unknown")
                // status and balance read together, as markCoinPaid writes them
                val (paidStatus, paidBalance) = synchronized(p) { p.status to (wallets[owner] ?: 0) }
                Reply(200, JsonObject().apply {
                    addProperty("payment_request_id", p.id)
                    addProperty("status", paidStatus)
                    addProperty("amount", p.plan.get("price").asString)
                    addProperty("currency", seed.get("currency").asString)
                    addProperty("balance", paidBalance)
                    addProperty("plan_name", p.plan.get("name").asString)
                    addProperty("coin_amount", p.plan.get("coin_amount").asInt)
                    if (paidStatus == "pending") addProperty("message", message("payment_pending"))
                })
            }
            else -> null
        }
    }

    /** Unlocking costs coins_per_episode once per episode; an episode already unlocked costs nothing. */
    private fun unlock(owner: String, body: JsonElement): Reply {
        val subject = body.str("subject_id") ?: return refusal(422, "subject_required")
        val episode = body.str("episode")?.toIntOrNull() ?: return refusal(422, "subject_required")
        val cost = seed.get("coins_per_episode").asInt
        synchronized(wallets) {
            val set = unlocks.getOrPut("$owner/$subject") { ConcurrentHashMap.newKeySet() }
            val balance = wallets[owner] ?: 0
            val code = when {
                episode in set -> "already_unlocked"
                balance < cost -> return Reply(402, JsonObject().apply {
                    addProperty("unlocked", false); addProperty("balance", balance)
                    addProperty("code", "insufficient_coins"); addProperty("message", message("insufficient_coins"))
                })
                else -> { wallets[owner] = balance - cost; set.add(episode); "unlocked" }
            }
            return Reply(200, JsonObject().apply { addProperty("unlocked", true); addProperty("balance", wallets[owner] ?: 0); addProperty("code", code) })
        }
    }
}
