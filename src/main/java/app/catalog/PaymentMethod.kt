/*
 * Immutable record of one payment method: its provider, with optional instructions and phone.
 */
package app.catalog

data class PaymentMethod(
    val id: Int,
    val name: String,
    val provider: String,
    val instructions: String?,
    val phone: String?,
    val autoGatewayContext: String?
)
