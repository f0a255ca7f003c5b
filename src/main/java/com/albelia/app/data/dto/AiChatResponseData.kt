/*
 * Chat reply holding the message and its conversation, with an optional credit balance.
 */
package com.albelia.app.data.dto

data class AiChatResponseData(
    val message: AiMessageDto,
    val conversation: AiConversationDto,
    val credits: AiCreditBalanceDto? = null,
)
