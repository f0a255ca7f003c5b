/*
 * Shows the accent choices as a grid of circular swatches in an alert dialog and marks the one
 * equal to current with a white ring and a check icon. Tapping a swatch only reports its colour
 * through onPick; the dialog stays open until the caller stops showing it or onDismiss fires.
 * There is no confirm button, so a pick takes effect as soon as the caller applies it.
 */
package theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.update.ui.CancelButtonLambda

/** Accent colour picker: a tap on a swatch calls [onPick] with its colour. */
@Composable
fun ThemePickerDialog(
    current: Color,
    onPick: (Color) -> Unit,
    onDismiss: () -> Unit,
    options: List<Color> = AppTheme.seedOptions,
) {
    // Uses the theme's surface colour for the container, so the dialog follows the server palette.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Choose accent colour", color = AppColors.TextPrimary, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Splits options into rows of at most four; the eight default options give two
                // full rows, and nine options would give rows of 4, 4 and 1.
                options.chunked(4).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        row.forEach { color ->
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(CircleShape)
                                    .background(color)
                                    .border(2.dp, if (color == current) Color.White else Color.Transparent, CircleShape)
                                    .clickable { onPick(color) },
                                contentAlignment = Alignment.Center,
                            ) {
                                // Selection is matched by Color equality, so a current colour that
                                // is not among options shows no check on any swatch.
                                if (color == current) {
                                    Icon(Icons.Filled.Check, contentDescription = "Selected", tint = Color.White)
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { CancelButtonLambda.instance(this) } },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
