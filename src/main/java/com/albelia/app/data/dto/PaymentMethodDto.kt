/*
 * One payment method, with its provider and an optional phone, instructions and gateway context.
 */
package com.albelia.app.data.dto

data class PaymentMethodDto(
    val id: Int,
    val name: String,
    val provider: String,
    val instructions: String?,
    val phone: String?,
    val autoGatewayContext: String?,
)
