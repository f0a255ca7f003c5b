/*
 * Shows the AI chat. Local state holds the draft text, the attached picture as a data URL and
 * whether the conversation list is shown; everything else comes from the view model's state. When
 * the screen opens with a conversation id, the view model loads it again whenever either id
 * changes. A picked picture is read on the IO dispatcher into a data URL. Send passes the text and
 * picture to sendMessage and clears both at once. The middle area switches between the searchable
 * conversation list and the open conversation's messages.
 */
package com.albelia.app.presentation.ai

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.albelia.app.data.dto.AiMessageDto
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.AppColors

/**
 * The AI chat: the open conversation (or a new one), the conversation list with search, star and
 * delete, and the message field with an optional picture from the device.
 */
@Composable
fun AiChatScreen(
    conversationId: Int?,
    messageId: Int?,
    onOpenFavorites: () -> Unit,
    onOpenMyStuff: () -> Unit,
    onOpenUsage: () -> Unit,
    viewModel: AiChatViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These survive recomposition only, through remember.
    var input by remember { mutableStateOf("") }
    var picture by remember { mutableStateOf<String?>(null) }
    var showConversations by remember { mutableStateOf(false) }
    // A cancelled pick gives a null uri and leaves any attached picture as it was.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { picture = withContext(Dispatchers.IO) { readAsDataUrl(context, uri) } }
    }

    // With a null conversation id nothing is loaded, and whatever conversation the view model
    // holds stays shown.
    LaunchedEffect(conversationId, messageId) {
        if (conversationId != null) viewModel.openConversation(conversationId, messageId)
    }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                state.title ?: "AI Assistant", color = AppColors.TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The star button appears only once a conversation is open.
            state.conversationId?.let { id ->
                TextButton(onClick = { viewModel.toggleFavorite(id) }) { Text(if (state.isFavorite) "Unstar this chat" else "Star this chat") }
            }
        }
        Row(modifier = Modifier.horizontalScroll(rememberScrollState())) {
            TextButton(onClick = { viewModel.newConversation() }) { Text("New chat") }
            TextButton(onClick = { showConversations = !showConversations }) { Text("Conversations (${state.conversations.size})") }
            TextButton(onClick = onOpenFavorites) { Text("Favourites") }
            TextButton(onClick = onOpenMyStuff) { Text("My stuff") }
            TextButton(onClick = onOpenUsage) { Text("Usage") }
        }
        state.credits?.let {
            // A low balance adds " (low)" and switches the line to the error colour.
            Text("Credits: ${it.balance}" + if (it.lowBalance) " (low)" else "", color = if (it.lowBalance) AppColors.Error else AppColors.TextSecondary)
        }
        state.error?.let { Text(it, color = AppColors.Error) }

        // weight(1f) gives this area the leftover height, keeping the input row at the bottom.
        Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) {
            if (showConversations) {
                OutlinedTextField(
                    value = state.searchQuery,
                    onValueChange = { viewModel.search(it) },
                    label = { Text("Search conversations") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                state.conversations.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            c.title + (c.messagesCount?.let { " ($it)" } ?: ""),
                            color = AppColors.TextPrimary,
                            modifier = Modifier.weight(1f).clickable { showConversations = false; viewModel.openConversation(c.id) },
                        )
                        // Filled and hollow stars show whether the conversation is starred; a tap
                        // toggles it on the server.
                        TextButton(onClick = { viewModel.toggleFavorite(c.id) }) { Text(if (c.isFavorite) "★" else "☆") }
                        TextButton(onClick = { viewModel.deleteConversation(c.id) }) { Text("Delete") }
                    }
                }
            } else {
                // The hint appears only for an empty conversation that is not loading.
                if (state.messages.isEmpty() && !state.isLoading) {
                    Text("Uliza chochote. Ask anything.", color = AppColors.TextMuted)
                }
                // The message whose id matches highlightedMessageId, set when opening from My
                // stuff, is highlighted.
                state.messages.forEach { MessageRow(it, highlighted = it.id == state.highlightedMessageId) }
                if (state.isSending) Text("AI inaandika... Thinking", color = AppColors.TextMuted)
            }
        }

        picture?.let {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Estimates the size from base64 length, including the data URL prefix, with
                // integer division. For example, 40,000 characters give 40000*3/4 = 30,000 bytes,
                // which shows as 29 KB.
                Text("Picture attached (${it.length * 3 / 4 / 1024} KB)", color = AppColors.TextSecondary, modifier = Modifier.weight(1f))
                TextButton(onClick = { picture = null }) { Text("Remove") }
            }
        }
        OutlinedTextField(
            value = input,
            onValueChange = { input = it },
            label = { Text("Message") },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { picker.launch("image/*") }) { Text("Attach picture") }
            // A picture alone cannot be sent; the text must be non-blank. Text and picture are
            // cleared at once, whatever the send's outcome.
            Button(
                onClick = {
                    viewModel.sendMessage(input, picture)
                    input = ""
                    picture = null
                },
                enabled = input.isNotBlank() && !state.isSending,
            ) { Text("Send") }
        }
    }
}

/**
 * A "user" role shows as You and every other role as AI. A highlighted message gets the accent
 * colour at a quarter alpha. A picture whose URL starts with "http" is loaded from the network;
 * any other URL shows as its bracketed title, as for the data URL that sendMessage attaches to the
 * user's own message.
 */
@Composable
private fun MessageRow(message: AiMessageDto, highlighted: Boolean) {
    val mine = message.role == "user"
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .then(if (highlighted) Modifier.background(AppColors.Accent.copy(alpha = 0.25f)) else Modifier),
    ) {
        Text(if (mine) "You" else "AI", color = AppColors.TextMuted, fontSize = 12.sp)
        Text(message.content, color = AppColors.TextPrimary)
        message.images.orEmpty().forEach { image ->
            if (image.url.startsWith("http")) NetworkPicture(image.url, image.title)
            else Text("[${image.title ?: "picture"}]", color = AppColors.TextSecondary)
        }
        // A per-message error from the server shows under the message.
        message.metadata?.error?.let { Text(it, color = AppColors.Error) }
    }
}

/** The picked file as a data URL (base64), as the chat request carries it. */
private fun readAsDataUrl(context: Context, uri: Uri): String? {
    // An IO or security failure, or a null stream, returns null, and the picker callback then
    // clears any previously attached picture.
    val bytes = (try { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } } catch (e: IOException) { null } catch (e: SecurityException) { null }) ?: return null
    val type = context.contentResolver.getType(uri) ?: "image/*"
    // NO_WRAP keeps the base64 on one line, as a data URL needs.
    return "data:$type;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
}
