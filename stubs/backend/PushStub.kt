// STAND-IN, not the real backend: the push area's calls to the app's own backend, answered by
// StubBackend's server (see its header): the share-text templates, the WhatsApp support contact,
// clearing this device's passcode, and small poster images for content pushes. Its settings come
// from the "push_settings" key of stubs/seed.json.
package com.albelia.stubs

import com.albelia.stubs.StubBackend.Reply
import com.albelia.stubs.StubBackend.str
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import javax.imageio.ImageIO
import java.util.concurrent.ConcurrentHashMap

internal object PushStub {

    /** The backend's key/values for sharing and support; a test may remove or change entries. */
    val settings = ConcurrentHashMap<String, String>()

    /** Devices whose passcode was cleared, with the passcode they held. */
    val clearedPasscodes = ConcurrentHashMap<String, String>()

    fun reset() {
        settings.clear(); clearedPasscodes.clear()
        StubBackend.seed.getAsJsonObject("push_settings").entrySet().forEach { (k, v) -> settings[k] = v.asString }
    }

    fun route(exchange: HttpExchange, path: String, body: JsonElement): Reply? {
        val method = exchange.requestMethod
        return when {
            method == "GET" && path == "/api/share-config" -> shareConfig(exchange)
            method == "GET" && path == "/api/whatsapp-support" -> whatsappSupport(exchange)
            method == "POST" && path == "/api/passcode/clear" -> {
                val device = body.str("device_id")
                if (device.isNullOrBlank()) required("device_id")
                else { clearedPasscodes[device] = body.str("passcode").orEmpty(); StubBackend.ok() }
            }
            else -> null
        }
    }

    /** The three templates when all are set, else no data (the app then uses its own). */
    private fun shareConfig(exchange: HttpExchange): Reply {
        if (StubBackend.query(exchange)["version_code"]?.toIntOrNull() == null) return required("version_code")
        val templates = listOf("short_share_text", "reel_share_text", "app_share_text").associateWith { settings[it] }
        return Reply(200, JsonObject().apply {
            addProperty("success", true)
            if (templates.values.any { it.isNullOrBlank() }) add("data", JsonNull.INSTANCE)
            else add("data", JsonObject().apply { templates.forEach { (k, v) -> addProperty(k, v) } })
        })
    }

    /** The support number and message, with the wa.me chat link built from them. */
    private fun whatsappSupport(exchange: HttpExchange): Reply {
        if (StubBackend.query(exchange)["version"].isNullOrBlank()) return required("version")
        val number = settings["whatsapp_support_number"]
        val message = settings["whatsapp_support_message"].orEmpty()
        return Reply(200, JsonObject().apply {
            addProperty("success", number != null)
            if (number != null) add("data", JsonObject().apply {
                addProperty("whatsapp_number", number)
                addProperty("message", message)
                addProperty("whatsapp_url", "https://wa.me/${number.filter { it.isDigit() }}?text=${URLEncoder.encode(message, "UTF-8").replace("+", "%20")}")
            })
        })
    }

    /** A poster for content pushes' images: `/push/poster/N.png`, a small solid image of colour N. */
    fun poster(exchange: HttpExchange, path: String, raw: ByteArray): Boolean {
        val n = Regex("/push/poster/(\\d+)\\.png").matchEntire(path)?.groupValues?.get(1)?.toInt() ?: return false
        val image = BufferedImage(20, 28, BufferedImage.TYPE_INT_RGB)
        val colour = COLOURS[n % COLOURS.size]
        for (x in 0 until 20) for (y in 0 until 28) image.setRGB(x, y, colour)
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        return true
    }

    private val COLOURS = intArrayOf(0xC62828, 0x1565C0, 0x2E7D32, 0xF9A825, 0x6A1B9A, 0x00838F, 0xD84315, 0x4E342E)

    private fun required(name: String) = Reply(422, JsonObject().apply { addProperty("message", "$name is required") })
}
