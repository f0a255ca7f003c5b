/*
 * Creates the toolbar's back-arrow icon once, as a ComposableLambda built when the object is first
 * used, so every toolbar that shows it shares one lambda instead of making another on each
 * composition.
 */
package app.dispatch

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

/** The music library toolbar's shared composable pieces: the back arrow that [ToolbarBackButtonLambda] shows. */
object LibraryScreenLambdas {
    private val backArrow: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }

    @JvmField
    val iconContent: ComposableLambda = composableLambdaInstance(1749657446, false, backArrow)
}
