/*
 * Renders the favourites state from FavoritesViewModel as one scrolling column: a title, loading
 * and error lines, an empty hint, then one row per conversation. Tapping a row's title passes its
 * id to the caller for navigation. The Unstar button goes to the view model, which reloads the
 * list only after the server accepts the change, so the row disappears only then.
 */
package com.albelia.app.presentation.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import theme.AppColors

/** The starred AI conversations: open one, or un-star it. */
@Composable
fun FavoritesScreen(
    onBack: () -> Unit,
    onOpenConversation: (Int) -> Unit,
    viewModel: FavoritesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The whole column scrolls, Back button included, because the rows are a plain forEach rather
    // than a lazy list.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Favourites", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) Text("Inapakia... Loading", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.Error) }
        // The hint needs all three conditions, so it never shows next to the loading line or an
        // error. It appears only after a load that returned no conversations.
        if (!state.isLoading && state.error == null && state.favorites.isEmpty()) {
            Text("No favourites yet. Star a chat to keep it here.", color = AppColors.TextMuted)
        }
        state.favorites.forEach { c ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The message count is added only when known: "Trip" with 4 messages reads "Trip
                // (4)", and with a null count just "Trip". Only this text, weighted to fill the
                // row, is the tap target that opens the conversation.
                Text(
                    c.title + (c.messagesCount?.let { " ($it)" } ?: ""),
                    color = AppColors.TextPrimary,
                    modifier = Modifier.weight(1f).clickable { onOpenConversation(c.id) },
                )
                TextButton(onClick = { viewModel.toggleFavorite(c.id) }) { Text("Unstar") }
            }
        }
        TextButton(onClick = onBack) { Text("Back") }
    }
}
