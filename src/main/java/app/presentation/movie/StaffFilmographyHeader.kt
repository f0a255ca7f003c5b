/*
 * Shows a bold filmography heading whose count comes from the staff details when known, otherwise
 * from the size of the loaded list.
 */
package app.presentation.movie

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors.TextPrimary

/**
 * Kop boven de filmografie met het aantal titels
 */
@Composable
fun StaffFilmographyHeader(
    uiState: State<StaffDetailUiState>
) {
    val staffInfo = uiState.value.staffInfo
    // If staffInfo is null the count falls back to the list size, e.g. 12 loaded titles give
    // Filmography (12).
    Text(
        "Filmography (${staffInfo?.subjectNum ?: uiState.value.filmography.size})",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = TextPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
