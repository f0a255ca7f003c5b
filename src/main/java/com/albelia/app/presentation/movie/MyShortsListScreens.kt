@file:JvmName("MyShortsListScreens")

package com.albelia.app.presentation.movie

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import theme.AppColors

/** My saved shorts: each with the episode and position it was saved at; open or remove. */
@Composable
fun MyShortsListScreen(
    onBack: () -> Unit,
    onOpen: (String, Int, Long) -> Unit,
    viewModel: MyShortsListViewModel = hiltViewModel(),
) {
    val saved by viewModel.savedShorts.collectAsState()
    MoviePage("My shorts", onBack) {
        if (saved.isEmpty()) Text("No saved shorts", color = AppColors.TextSecondary)
        saved.forEach { short ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "${short.title} · Ep ${short.lastEpisode}/${short.totalEpisodes} · ${short.lastPositionMs / 1000}s",
                    color = AppColors.TextPrimary,
                    modifier = Modifier.clickable { onOpen(short.subjectId, short.lastEpisode, short.lastPositionMs) },
                )
                TextButton(onClick = { viewModel.remove(short.subjectId) }) { Text("Remove") }
            }
        }
    }
}
