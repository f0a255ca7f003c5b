/*
 * Shows the media items from MyStuffViewModel as a scrolling column and draws each picture by
 * downloading it straight from its URL. Each item is one clickable block that passes both the
 * conversation id and the message id to the caller, so navigation can land on the exact message.
 * NetworkPicture is internal and can be reused: it fetches on the IO dispatcher, decodes with
 * BitmapFactory and falls back to a bracketed text label.
 */
package com.albelia.app.presentation.ai

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import theme.AppColors
import java.net.URL

/** The pictures the chats produced; tapping one opens its conversation at that message. */
@Composable
fun MyStuffScreen(
    onBack: () -> Unit,
    onOpenMessage: (conversationId: Int, messageId: Int) -> Unit,
    viewModel: MyStuffViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("My stuff", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) Text("Inapakia... Loading", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.Error) }
        if (!state.isLoading && state.error == null && state.media.isEmpty()) {
            Text("Hakuna picha bado. Pictures the AI makes for you show here.", color = AppColors.TextMuted)
        }
        // The whole block, picture and text, is the tap target. An item without imageUrl shows
        // only its texts, and a null title reads "Picture".
        state.media.forEach { item ->
            Column(modifier = Modifier.fillMaxWidth().clickable { onOpenMessage(item.conversationId, item.messageId) }) {
                item.imageUrl?.let { NetworkPicture(it, item.title) }
                Text(item.title ?: "Picture", color = AppColors.TextPrimary)
                item.conversationTitle?.let { Text("From: $it", color = AppColors.TextSecondary, fontSize = 12.sp) }
            }
        }
        TextButton(onClick = onBack) { Text("Back") }
    }
}

/** A picture fetched from [url]; its title shows while it loads or when it can't be read. */
@Composable
internal fun NetworkPicture(url: String, title: String?) {
    // Keyed on url, so a new url restarts the fetch. The bitmap lives only while this composable
    // stays in composition, so leaving and coming back downloads the picture again.
    val bitmap by produceState<Bitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            // Any exception, such as a malformed URL or a network failure, becomes null.
            // decodeStream also returns null for data it cannot decode. Both cases show the text
            // label, and use closes the stream either way.
            try { URL(url).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
        }
    }
    // Until a bitmap arrives the label shows: title "Sunset" reads "[Sunset]", and a null title
    // reads "[picture]". The image is fixed at 96 dp square.
    bitmap?.let { Image(it.asImageBitmap(), contentDescription = title, modifier = Modifier.size(96.dp)) }
        ?: Text("[${title ?: "picture"}]", color = AppColors.TextSecondary)
}
