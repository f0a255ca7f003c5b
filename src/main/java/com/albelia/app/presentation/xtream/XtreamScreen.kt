package com.albelia.app.presentation.xtream

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import theme.AppColors
import xtream.AddServerEvent

/** Xtream servers: the add-server form and the state the view model keeps. */
@Composable
fun XtreamScreen(onBack: () -> Unit, viewModel: XtreamViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    var name by rememberSaveable { mutableStateOf("") }
    var url by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("Back") }
        Text("Xtream Servers", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(name, { name = it }, label = { Text("Server name") }, singleLine = true)
        OutlinedTextField(url, { url = it }, label = { Text("Server URL") }, singleLine = true)
        OutlinedTextField(username, { username = it }, label = { Text("Username") }, singleLine = true)
        OutlinedTextField(password, { password = it }, label = { Text("Password") }, singleLine = true)
        Button(onClick = { viewModel.onEvent(AddServerEvent(name, url, username, password)) }) { Text("Add server") }
        Text("Servers: ${state.servers.size}", color = AppColors.TextSecondary)
        if (state.isLoading) Text("Loading…", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
    }
}
