package com.albelia.app.presentation.home

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.albelia.app.R
import com.albelia.app.presentation.downloads.DownloadActivity
import com.albelia.app.presentation.navigation.Screen
import theme.AppColors

/** The main home screen. */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    onOpenPasscode: () -> Unit = {},
    onOpenMovies: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    onOpenRadio: () -> Unit = {},
    onNavigate: (String) -> Unit = {},
) {
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            stringResource(R.string.app_name),
            color = AppColors.TextPrimary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Text("Karibu! Welcome.", color = AppColors.TextSecondary, fontSize = 14.sp)
        HomeFeed(onNavigate)
        Button(onClick = onOpenPasscode) { Text("Passcode") }
        Button(onClick = onOpenRadio) { Text("Radio") }
        Button(onClick = onOpenMovies) { Text("Movies") }
        Button(onClick = { onNavigate(Screen.Music.route) }) { Text("Music") }
        val context = LocalContext.current
        Button(onClick = { context.startActivity(Intent(context, DownloadActivity::class.java)) }) { Text("Downloads") }
        Button(onClick = onOpenSettings) { Text("Settings") }
        Button(onClick = { onNavigate(Screen.LiveEvents.route) }) { Text("Live Events") }
        Button(onClick = { onNavigate(Screen.Search.route) }) { Text("Search") }
        Button(onClick = { onNavigate(Screen.XtreamServers.route) }) { Text("Xtream") }
    }
}
