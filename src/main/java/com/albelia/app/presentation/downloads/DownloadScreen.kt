/*
 * Draws DownloadViewModel's download list, joining three flows by song id: the entries themselves,
 * a phase text per song and a speed text per song. Each row chooses its status line, progress bar
 * and buttons from the entry's status string. Every button calls the view model with the song id,
 * so all changes come back through these flows rather than through local state.
 */
package com.albelia.app.presentation.downloads

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.albelia.app.service.DownloadEntry

/** The downloads screen: every record with its status, progress, phase and speed, and its actions. */
@Composable
fun downloadContent(activity: ComponentActivity, viewModel: DownloadViewModel) {
    val downloads by viewModel.downloads.collectAsState()
    val phases by viewModel.downloadPhases.collectAsState()
    val speeds by viewModel.downloadSpeeds.collectAsState()
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Text("Downloads", fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // Back finishes the hosting activity instead of navigating inside Compose.
                OutlinedButton(onClick = { activity.finish() }) { Text("Back") }
            }
            // The empty line sits above the list, which is still composed and simply has no items.
            if (downloads.isEmpty()) Text("No downloads yet. Hakuna vipakuliwa bado.")
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Rows are keyed by songId, which must be unique across entries because LazyColumn
                // rejects duplicate keys. A song missing from the phase or speed map gets an empty
                // string.
                items(downloads, key = { it.songId }) { entry ->
                    DownloadRow(entry, phases[entry.songId].orEmpty(), speeds[entry.songId].orEmpty(), viewModel)
                }
            }
        }
    }
}

@Composable
private fun DownloadRow(entry: DownloadEntry, phase: String, speed: String, viewModel: DownloadViewModel) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(entry.title, fontWeight = FontWeight.SemiBold)
        // Empty parts are dropped before joining, so an entry with no artist shows only its
        // resolution, and one with neither shows no line at all.
        val detail = listOf(entry.artist, entry.resolution).filter { it.isNotEmpty() }.joinToString(" · ")
        if (detail.isNotEmpty()) Text(detail, fontSize = 12.sp)
        // For active rows, empty phase or speed texts are skipped: downloading at 40 with no phase
        // and speed "1.2 MB/s" reads "downloading 40% · 1.2 MB/s". A failure without a message
        // reads just "failed", and any other status is shown as it is.
        val state = when (entry.status) {
            "downloading", "queued" -> listOf("${entry.status} ${entry.progress}%", phase, speed).filter { it.isNotEmpty() }.joinToString(" · ")
            "failed" -> "failed" + (entry.errorMessage?.let { ": $it" } ?: "")
            else -> entry.status
        }
        Text(state, fontSize = 13.sp)
        // Progress is a percent, so 40 becomes 0.4. Every status except downloaded keeps the bar,
        // including failed and paused.
        if (entry.status != "downloaded") LinearProgressIndicator(progress = { entry.progress / 100f }, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Unknown statuses fall into the last branch along with downloaded, and offer only
            // Delete. Failed and cancelled rows can also be retried.
            when (entry.status) {
                "downloading", "queued" -> {
                    Button(onClick = { viewModel.pause(entry.songId) }) { Text("Pause") }
                    OutlinedButton(onClick = { viewModel.cancel(entry.songId) }) { Text("Cancel") }
                }
                "paused" -> {
                    Button(onClick = { viewModel.resume(entry.songId) }) { Text("Resume") }
                    OutlinedButton(onClick = { viewModel.cancel(entry.songId) }) { Text("Cancel") }
                }
                "failed", "cancelled" -> {
                    Button(onClick = { viewModel.retry(entry.songId) }) { Text("Retry") }
                    OutlinedButton(onClick = { viewModel.delete(entry.songId) }) { Text("Delete") }
                }
                else -> OutlinedButton(onClick = { viewModel.delete(entry.songId) }) { Text("Delete") }
            }
        }
    }
}
