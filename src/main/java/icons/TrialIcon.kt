package icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.ui.graphics.vector.ImageVector

/** Gift icon shown on the free-trial dialogs. */
val TrialIcon: ImageVector
    get() = Icons.Filled.CardGiftcard
