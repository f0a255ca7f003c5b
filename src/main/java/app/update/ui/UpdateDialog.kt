package app.update.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.albelia.app.data.dto.AppUpdateDto
import theme.AppColors
import update.UpdateDialogState
import java.util.Locale

/**
 * The update dialog for [state]. Nothing shows for Idle or for a download sent to the
 * background. A forced update offers no way to dismiss.
 *
 * [onLater] snoozes the update (Remind me later / Not Now); [onDismiss] hides the dialog of an
 * optional update without snoozing (Back, Cancel).
 */
@Composable
fun UpdateDialog(
    state: UpdateDialogState,
    onUpdateNow: () -> Unit,
    onLater: (AppUpdateDto) -> Unit,
    onDismiss: () -> Unit,
    onContinueInBackground: (UpdateDialogState.Downloading) -> Unit,
    onInstall: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    when (state) {
        UpdateDialogState.Idle -> Unit
        is UpdateDialogState.Available -> UpdateAlert(
            dto = state.dto,
            title = if (state.dto.isForced) "Update required" else "Update available",
            onDismiss = onDismiss,
            confirm = {
                PrimaryButton(onClick = onUpdateNow) {
                    Text("Update Now", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            },
            dismiss = if (state.dto.isForced) null else {
                { TextButton(onClick = { onLater(state.dto) }) { RemindLaterButtonLambda.instance(this) } }
            },
        ) {
            VersionAndNotes(state.dto)
            if (state.error != null) {
                Text(state.error, color = AppColors.Error, fontSize = 13.sp)
            }
        }
        is UpdateDialogState.Downloading -> if (!state.inBackground) {
            UpdateAlert(
                dto = state.dto,
                title = "Downloading update",
                onDismiss = { onContinueInBackground(state) },
                confirm = if (state.dto.isForced) null else {
                    { TextButton(onClick = { onContinueInBackground(state) }) { ContinueInBackgroundButtonLambda.instance(this) } }
                },
                dismiss = null,
            ) {
                if (state.progress > 0 || state.totalBytes > 0L) {
                    LinearProgressIndicator(
                        progress = { state.progress.coerceIn(0, 100) / 100f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                Text(
                    downloadText(state),
                    color = AppColors.TextSecondary,
                    fontSize = 13.sp,
                )
            }
        }
        is UpdateDialogState.ReadyToInstall -> UpdateAlert(
            dto = state.dto,
            title = "Update ready to install",
            onDismiss = onDismiss,
            confirm = { PrimaryButton(onClick = onInstall) { InstallNowButtonLambda.instance(this) } },
            dismiss = if (state.dto.isForced) null else {
                { TextButton(onClick = { onLater(state.dto) }) { NotNowButtonLambda.instance(this) } }
            },
        ) {
            VersionAndNotes(state.dto)
        }
        is UpdateDialogState.WaitingForPermission -> UpdateAlert(
            dto = state.dto,
            title = "Allow app installs",
            onDismiss = onDismiss,
            confirm = { PrimaryButton(onClick = onOpenSettings) { OpenSettingsButtonLambda.instance(this) } },
            dismiss = if (state.dto.isForced) null else {
                { TextButton(onClick = onDismiss) { CancelSettingsButtonLambda.instance(this) } }
            },
        ) {
            Text(
                "To install the update, allow this app to install unknown apps in Settings, then come back.",
                color = AppColors.TextSecondary,
                fontSize = 14.sp,
            )
        }
    }
}

/** The system screen where the user lets this app install APKs. */
fun unknownSourcesSettingsIntent(context: Context): Intent =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
    } else {
        Intent(Settings.ACTION_SECURITY_SETTINGS)
    }

@Composable
private fun UpdateAlert(
    dto: AppUpdateDto,
    title: String,
    onDismiss: () -> Unit,
    confirm: (@Composable () -> Unit)?,
    dismiss: (@Composable () -> Unit)?,
    body: @Composable () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (!dto.isForced) onDismiss() },
        properties = DialogProperties(
            dismissOnBackPress = !dto.isForced,
            dismissOnClickOutside = false,
        ),
        title = { Text(title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { body() }
        },
        confirmButton = { confirm?.invoke() },
        dismissButton = dismiss,
        containerColor = MaterialTheme.colorScheme.surface,
    )
}

@Composable
private fun PrimaryButton(onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = AppColors.Accent),
        content = label,
    )
}

@Composable
private fun VersionAndNotes(dto: AppUpdateDto) {
    Text(
        "Version ${dto.versionName ?: dto.versionCode ?: ""}",
        color = AppColors.TextPrimary,
        fontSize = 14.sp,
    )
    if (dto.isForced) {
        Text("This update is required to keep using the app.", color = AppColors.TextSecondary, fontSize = 13.sp)
    }
    dto.releaseNotes?.takeIf { it.isNotBlank() }?.let {
        Text(it, color = AppColors.TextSecondary, fontSize = 13.sp)
    }
}

private fun downloadText(state: UpdateDialogState.Downloading): String =
    when {
        state.totalBytes > 0L ->
            "${state.progress.coerceIn(0, 100)}%  ·  ${megabytes(state.downloadedBytes)} / ${megabytes(state.totalBytes)} MB"
        state.progress > 0 -> "${state.progress.coerceIn(0, 100)}%"
        else -> "Preparing download…"
    }

private fun megabytes(bytes: Long): String = String.format(Locale.US, "%.1f", bytes / 1_048_576.0)
