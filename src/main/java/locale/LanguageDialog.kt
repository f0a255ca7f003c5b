/*
 * Renders a modal list of languages as radio rows and reports the tapped code. It keeps no
 * selection of its own, so the caller must pass the new code back as currentLanguage for the radio
 * to move, and must stop showing the dialog to close it.
 */
package locale

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import theme.AppColors

/**
 * First-run language choice. It cannot be dismissed without a pick; tapping a language calls
 * [onLanguageSelected] with its code.
 */
@Composable
fun LanguageDialog(
    currentLanguage: String,
    onLanguageSelected: (String) -> Unit,
    languages: List<Pair<String, String>> = LanguagePreferences.languages,
) {
    // onDismissRequest does nothing and both dismiss properties are off, so neither back, an
    // outside tap nor a button closes it. confirmButton is empty, so the rows are the only action.
    AlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        title = {
            Text("Choose language / Chagua lugha", color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
        },
        text = {
            Column {
                // Each pair is (code, display name) and only the code is reported; for example,
                // tapping Kiswahili calls onLanguageSelected("sw").
                languages.forEach { (code, name) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onLanguageSelected(code) }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Both the row and the radio call the same callback, so a tap anywhere on
                        // the row selects. selected compares codes, so currentLanguage "en" marks
                        // English.
                        RadioButton(
                            selected = code == currentLanguage,
                            onClick = { onLanguageSelected(code) },
                            colors = RadioButtonDefaults.colors(selectedColor = AppColors.Accent),
                        )
                        Text(name, color = AppColors.TextPrimary, fontSize = 16.sp)
                    }
                }
            }
        },
        confirmButton = {},
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
