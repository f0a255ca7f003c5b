/*
 * Gson decodes the support endpoint's reply into these classes: a success flag wrapping the
 * WhatsApp contact, whose number is typed non-null while message and link may be absent.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** The support contact on WhatsApp: its number, the message to start with and the chat link. */
data class WhatsappSupportData(
    @SerializedName("whatsapp_number") val whatsappNumber: String,
    @SerializedName("message") val message: String?,
    @SerializedName("whatsapp_url") val whatsappUrl: String?,
)

data class WhatsappSupportResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: WhatsappSupportData? = null,
)
