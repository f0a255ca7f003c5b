/*
 * Holds fixed Compose UI pieces as composable lambda values: two dark snackbar renderers, circular
 * icon badges with gradient or flat accent fills, bold centered titles, body text and short
 * labels. Each value is a val in a singleton object, so each lambda is built once on first use and
 * the same instance is handed out wherever it is referenced. The lambdas capture no state; they
 * read only AppColors, TrialIcon and literal text, and the SnackbarData lambdas just forward their
 * argument to Snackbar.
 */
package com.albelia.app.presentation.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import icons.TrialIcon
import theme.AppColors

/**
 * ComposableSingletons — cached composable lambdas for the navigation graph.
 */
internal object `ComposableSingletons$NavGraphKt` {

    /**
     * Draws the given SnackbarData in a dark container with 12dp rounded corners. Unlike lambda-13
     * it adds no outer padding, and its action color is a fixed literal rather than
     * AppColors.Accent.
     */
    internal val `lambda-1`: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            shape = RoundedCornerShape(12.dp),
            containerColor = Color(0xFF1E1E1E),
            contentColor = Color.White,
            actionColor = Color(0xFFFF0050)
        )
    }

    /**
     * The RowScope receiver matches Row-based content slots such as Material 3 button content, so
     * this label can be passed straight in.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Funga", color = AppColors.TextMuted)
    }

    /**
     * Clip runs before background, so the radial fill is drawn inside the circle; in the reverse
     * order the gradient would paint the whole 76dp square. With the default center and radius,
     * the gradient runs from alpha 0.28 at the middle to 0.04 at the edge, 38dp out.
     */
    internal val `lambda-3`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(
                            AppColors.Accent.copy(alpha = 0.28f),
                            AppColors.Accent.copy(alpha = 0.04f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // The 40dp icon centered in the 76dp badge leaves an 18dp ring of gradient on every
            // side. The null contentDescription marks it as decorative for accessibility services.
            Icon(
                imageVector = TrialIcon,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = AppColors.Accent
            )
        }
    }

    internal val `lambda-4`: @Composable () -> Unit = {
        Text(
            "Free Trial Available",
            color = AppColors.TextPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text("Start Watching", color = AppColors.ButtonText, fontWeight = FontWeight.Bold)
    }

    /**
     * Same badge as lambda-3 at a smaller scale: 72dp with a 38dp icon leaves 17dp per side, and
     * the gradient runs from alpha 0.25 to 0.05.
     */
    internal val `lambda-6`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(
                            AppColors.Accent.copy(alpha = 0.25f),
                            AppColors.Accent.copy(alpha = 0.05f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = TrialIcon,
                contentDescription = null,
                modifier = Modifier.size(38.dp),
                tint = AppColors.Accent
            )
        }
    }

    internal val `lambda-7`: @Composable () -> Unit = {
        Text(
            "\uD83C\uDF89 Free Trial Imekubaliwa!",
            color = AppColors.TextPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        Text("Fungua Channel", color = AppColors.ButtonText)
    }

    internal val `lambda-9`: @Composable RowScope.() -> Unit = {
        Text("Maybe Later", color = AppColors.TextMuted)
    }

    /**
     * Smallest badge variant, using a flat 15% accent fill instead of a gradient; 56dp minus the
     * 30dp icon leaves a 13dp margin on each side.
     */
    internal val `lambda-10`: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(AppColors.Accent.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = TrialIcon,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = AppColors.Accent
            )
        }
    }

    internal val `lambda-11`: @Composable () -> Unit = {
        Text(
            "Ulishatumia Free Trial",
            color = AppColors.TextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }

    /**
     * spacedBy puts 8dp only between the two texts, not above or below them. The second line is
     * smaller (13sp vs 14sp) and muted, so it ranks below the first.
     */
    internal val `lambda-12`: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Simu yako ilishapewa Free Trial na mda Wake ukaisha.",
                color = AppColors.TextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Text(
                "Tafadhali Lipia Package upendayom Kufungua Channel na vipindi upendavyo.",
                color = AppColors.TextMuted,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * Pads the snackbar 16dp horizontally and 8dp vertically and takes its action color from
     * AppColors.Accent, so it follows theme changes where lambda-1 does not.
     */
    internal val `lambda-13`: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(
            snackbarData = data,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(12.dp),
            containerColor = Color(0xFF1E1E1E),
            contentColor = Color.White,
            actionColor = AppColors.Accent
        )
    }
}
