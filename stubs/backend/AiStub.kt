// STAND-IN, not the real backend: the AI assistant's calls (chat, conversations, favourites, media,
// credits, usage, recommended plan) and the server-driven bottom navigation, answered by the local
// stand-in server (StubBackend). The AI model can't be had: the reply is computed from the message it
// gets (its words, a sum it asks for, the size of an attached picture; a picture it asks for is
// drawn as one solid colour). Conversations, favourites, media, credits and usage are state, reset
// by each start(); credits are the daily allowance of stubs/seed.json ("ai") and nothing beyond it.
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.albelia.stubs.StubBackend.str
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import javax.imageio.ImageIO

internal object AiStub {

    private class Message(val id: Int, val role: String, val content: String, val images: JsonArray?)

    private class Conversation(val id: Int, val title: String, val createdAt: String) {
        var favorite = false
        var updatedAt = createdAt
        val messages = mutableListOf<Message>()
    }

    private class Media(val id: Int, val png: ByteArray, val title: String, val conversationId: Int, val messageId: Int, val createdAt: String)

    private class Txn(val id: Int, val amount: Int, val type: String, val category: String, val balanceAfter: Int, val date: String, val createdAt: String)

    private val conversations = LinkedHashMap<Int, Conversation>()
    private val media = mutableListOf<Media>()
    private val transactions = mutableListOf<Txn>()
    private var nextId = 0
    private var balance = 0
    private var grantedOn: LocalDate? = null

    @Synchronized
    fun reset() {
        conversations.clear(); media.clear(); transactions.clear()
        nextId = 0; balance = 0; grantedOn = null
    }

    private val config: JsonObject get() = StubBackend.seed.getAsJsonObject("ai")
    private fun text(key: String): String = config.getAsJsonObject("messages").get(key).asString
    private fun cost(tool: String): Int = config.getAsJsonObject("costs").get(tool).asInt
    private fun threshold(): Int = config.get("low_balance_threshold").asInt
    private fun fail(status: Int, message: String) =
        Reply(status, JsonObject().apply { addProperty("success", false); addProperty("message", message) })
    private fun ok(data: JsonElement?) = Reply(200, JsonObject().apply { addProperty("success", true); data?.let { add("data", it) } })

    /** The day's allowance replaces what is left of yesterday's: credits never exceed it. */
    private fun grantToday() {
        val today = LocalDate.now()
        if (grantedOn == today) return
        grantedOn = today
        val allowance = config.get("daily_credits").asInt
        val amount = allowance - balance
        balance = allowance
        transactions += Txn(++nextId, amount, "grant", "daily_allowance", balance, today.toString(), Instant.now().toString())
    }

    @Synchronized
    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        val method = exchange.requestMethod
        if (method == "GET" && path == "/api/nav-config") return ok(StubBackend.seed.get("nav_config"))
        if (!path.startsWith("/api/ai/")) return null
        grantToday()
        val conversation = Regex("/api/ai/conversations/(\\d+)(/favorite)?").matchEntire(path)
        return when {
            method == "POST" && path == "/api/ai/chat" -> chat(exchange, body)
            method == "GET" && path == "/api/ai/conversations" -> {
                val search = StubBackend.query(exchange)["search"]?.trim()?.lowercase().orEmpty()
                ok(JsonArray().apply {
                    conversations.values.filter { c ->
                        search.isEmpty() || c.title.lowercase().contains(search) || c.messages.any { it.content.lowercase().contains(search) }
                    }.sortedByDescending { it.updatedAt }.forEach { add(summary(it)) }
                })
            }
            method == "GET" && path == "/api/ai/favorites" ->
                ok(JsonArray().apply { conversations.values.filter { it.favorite }.forEach { add(summary(it)) } })
            conversation != null -> {
                val c = conversations[conversation.groupValues[1].toInt()] ?: return fail(404, text("conversation_unknown"))
                when {
                    conversation.groupValues[2].isNotEmpty() && method == "POST" -> {
                        c.favorite = !c.favorite
                        Reply(200, JsonObject().apply {
                            addProperty("success", true)
                            addProperty("message", text(if (c.favorite) "favorite_added" else "favorite_removed"))
                        })
                    }
                    method == "GET" -> ok(summary(c).apply {
                        add("messages", JsonArray().apply { c.messages.forEach { add(message(it)) } })
                    })
                    method == "DELETE" -> {
                        conversations.remove(c.id)
                        media.removeAll { it.conversationId == c.id }
                        ok(null)
                    }
                    else -> null
                }
            }
            method == "GET" && path == "/api/ai/media" -> ok(JsonArray().apply {
                media.asReversed().forEach { m ->
                    add(JsonObject().apply {
                        addProperty("image_url", mediaUrl(exchange, m.id))
                        addProperty("title", m.title)
                        addProperty("conversation_id", m.conversationId)
                        addProperty("message_id", m.messageId)
                        addProperty("conversation_title", conversations[m.conversationId]?.title)
                        addProperty("created_at", m.createdAt)
                    })
                }
            })
            method == "GET" && path == "/api/ai/credits" -> ok(credits(null))
            method == "GET" && path == "/api/ai/usage" -> ok(usage())
            method == "GET" && path == "/api/ai/recommended-plan" ->
                if (StubBackend.query(exchange)["device_id"].isNullOrBlank()) fail(422, "device_id is required")
                else ok(recommendedPlan())
            else -> null
        }
    }

    /** Plain GET of a picture a chat drew (/ai-media/ID.png). */
    @Synchronized
    fun plain(exchange: HttpExchange, path: String, @Suppress("UNUSED_PARAMETER") raw: ByteArray): Boolean {
        val id = Regex("/ai-media/(\\d+)\\.png").matchEntire(path)?.groupValues?.get(1)?.toInt() ?: return false
        val m = media.firstOrNull { it.id == id }
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(if (m == null) 404 else 200, m?.png?.size?.toLong() ?: -1)
        m?.let { exchange.responseBody.write(it.png) }
        return true
    }

    private fun chat(exchange: HttpExchange, body: JsonElement): Reply {
        val said = body.str("message")?.trim().orEmpty()
        if (said.isEmpty()) return fail(422, text("message_required"))
        val existing = body.str("conversation_id")?.toIntOrNull()
        if (existing != null && existing !in conversations) return fail(404, text("conversation_unknown"))
        val imageData = body.str("image_data")
        val draw = imageData == null && Regex("\\b(draw|picture|image|picha|chora)\\b", RegexOption.IGNORE_CASE).containsMatchIn(said)
        val tools = listOfNotNull("chat", if (imageData != null) "vision" else null, if (draw) "image" else null)
        val price = tools.sumOf { cost(it) }
        if (price > balance) {
            return fail(402, text("credits_exhausted").replace("{cost}", "$price").replace("{balance}", "$balance"))
        }

        val now = Instant.now().toString()
        val c = existing?.let { conversations[it] }
            ?: Conversation(++nextId, said.take(40), now).also { conversations[it.id] = it }
        c.messages += Message(++nextId, "user", said, null)
        val replyParts = mutableListOf(describe(said))
        imageData?.let { replyParts += describeImage(it) }
        val replyId = ++nextId
        var images: JsonArray? = null
        if (draw) {
            val (name, rgb) = colourIn(said)
            val m = Media(++nextId, solidPng(rgb), "${said.take(30)} ($name)", c.id, replyId, now)
            media += m
            images = JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("url", mediaUrl(exchange, m.id)); addProperty("title", m.title); addProperty("source", "generated")
                })
            }
            replyParts += "I drew a $name square for you (64×64)."
        }
        val reply = Message(replyId, "assistant", replyParts.joinToString(" "), images)
        c.messages += reply
        c.updatedAt = now
        for (tool in tools) {
            balance -= cost(tool)
            transactions += Txn(++nextId, -cost(tool), "spend", tool, balance, LocalDate.now().toString(), now)
        }
        return ok(JsonObject().apply {
            add("message", message(reply))
            add("conversation", summary(c))
            add("credits", credits(price))
        })
    }

    /** Sums and products the message asks for; otherwise what the message is made of. */
    private fun describe(text: String): String {
        Regex("(-?\\d+(?:\\.\\d+)?)\\s*([-+*/x×])\\s*(-?\\d+(?:\\.\\d+)?)").find(text)?.let { m ->
            val (a, op, b) = m.destructured
            val x = a.toDouble(); val y = b.toDouble()
            val r = when (op) { "+" -> x + y; "-" -> x - y; "/" -> if (y == 0.0) null else x / y; else -> x * y }
            val shown = r?.let { if (it == Math.rint(it)) it.toLong().toString() else "%.4f".format(it).trimEnd('0') }
            return if (shown == null) "$a $op $b has no answer: division by zero." else "$a $op $b = $shown."
        }
        val words = Regex("[\\p{L}\\p{N}']+").findAll(text).map { it.value }.toList()
        val key = words.filter { it.length > 3 }.distinctBy { it.lowercase() }.sortedByDescending { it.length }.take(3)
        return "You wrote ${words.size} word${if (words.size == 1) "" else "s"} (${text.length} characters)" +
            (if (key.isEmpty()) "." else "; your key words: ${key.joinToString(", ")}.")
    }

    private fun describeImage(data: String): String {
        val bytes = try { Base64.getDecoder().decode(data.substringAfter("base64,")) } catch (e: IllegalArgumentException) { null }
        val image = bytes?.let { try { ImageIO.read(it.inputStream()) } catch (e: Exception) { null } }
            ?: return "The picture you sent could not be read."
        return "Your picture is ${image.width}×${image.height} pixels (${bytes.size} bytes)."
    }

    private val colours = linkedMapOf(
        "red" to 0xE53935, "nyekundu" to 0xE53935, "green" to 0x43A047, "kijani" to 0x43A047, "blue" to 0x1E88E5,
        "bluu" to 0x1E88E5, "yellow" to 0xFDD835, "njano" to 0xFDD835, "black" to 0x000000, "white" to 0xFFFFFF,
    )

    private fun colourIn(text: String): Pair<String, Int> =
        colours.entries.firstOrNull { Regex("\\b${it.key}\\b", RegexOption.IGNORE_CASE).containsMatchIn(text) }?.toPair()
            ?: (text.hashCode() and 0xFFFFFF).let { "#%06X".format(it) to it }

    private fun solidPng(rgb: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun mediaUrl(exchange: HttpExchange, id: Int) = "http://${exchange.requestHeaders.getFirst("Host")}/ai-media/$id.png"

    private fun summary(c: Conversation) = JsonObject().apply {
        addProperty("id", c.id); addProperty("title", c.title); addProperty("status", "active")
        addProperty("is_favorite", c.favorite); addProperty("messages_count", c.messages.size)
        addProperty("created_at", c.createdAt); addProperty("updated_at", c.updatedAt)
    }

    private fun message(m: Message) = JsonObject().apply {
        addProperty("id", m.id); addProperty("role", m.role); addProperty("content", m.content)
        m.images?.let { add("images", it) }
    }

    private fun credits(deducted: Int?) = JsonObject().apply {
        addProperty("balance", balance); addProperty("low_balance", balance <= threshold())
        addProperty("threshold", threshold()); deducted?.let { addProperty("deducted", it) }
    }

    private fun usage() = JsonObject().apply {
        val spends = transactions.filter { it.type == "spend" }
        add("wallet", JsonObject().apply {
            addProperty("balance", balance)
            addProperty("lifetime_earned", transactions.filter { it.amount > 0 }.sumOf { it.amount })
            addProperty("lifetime_spent", -spends.sumOf { it.amount })
            addProperty("low_balance", balance <= threshold()); addProperty("threshold", threshold())
        })
        add("daily_usage", JsonArray().apply {
            spends.groupBy { it.date to it.category }.forEach { (key, list) ->
                add(JsonObject().apply {
                    addProperty("date", key.first); addProperty("credits_used", -list.sumOf { it.amount }); addProperty("category", key.second)
                })
            }
        })
        add("tool_breakdown", JsonArray().apply {
            spends.groupBy { it.category }.forEach { (tool, list) ->
                add(JsonObject().apply {
                    addProperty("tool", tool); addProperty("total_calls", list.size); addProperty("total_credits", -list.sumOf { it.amount })
                })
            }
        })
        add("transactions", JsonArray().apply {
            transactions.asReversed().forEach { t ->
                add(JsonObject().apply {
                    addProperty("id", t.id); addProperty("amount", t.amount); addProperty("type", t.type)
                    addProperty("category", t.category); addProperty("balance_after", t.balanceAfter); addProperty("created_at", t.createdAt)
                })
            }
        })
    }

    /**
     * The cheapest enabled plan whose credits last a month at today's pace; the largest when none does.
     */
    private fun recommendedPlan(): JsonObject {
        val today = LocalDate.now().toString()
        val need = -transactions.filter { it.type == "spend" && it.date == today }.sumOf { it.amount } * 30
        val plans = config.getAsJsonArray("plans").map { it.asJsonObject }.filter { it.get("is_enabled").asBoolean }
        fun price(p: JsonObject) = p.get("discount_price")?.takeIf { !it.isJsonNull && it.asDouble > 0 }?.asDouble ?: p.get("price").asDouble
        return plans.filter { it.get("ai_credits").asInt >= need }.minByOrNull { price(it) }
            ?: plans.maxBy { it.get("ai_credits").asInt }
    }
}
