/*
 * Renders AiUsageViewModel's state as one scrolling column. Each part shows only when its field is
 * non-null or true: loading text, error, credits, wallet totals with daily, per-tool and
 * transaction rows, and the recommended plan. So the loading text and older data can appear
 * together. Refresh calls viewModel.refresh(), while going back and opening the plan are left to
 * the caller's onBack and onOpenPlan. The file annotation makes AiUsageScreens the Java class name
 * for these top-level functions.
 */
@file:JvmName("AiUsageScreens")

package assistant

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.albelia.app.presentation.ai.AiUsageViewModel
import theme.AppColors

/** AI credits: balance, the wallet's totals, usage by day and tool, transactions, and the recommended plan. */
@Composable
fun AiUsageScreen(
    onBack: () -> Unit,
    onOpenPlan: () -> Unit,
    viewModel: AiUsageViewModel = hiltViewModel(),
) {
    // Every new state the view model emits recomposes the screen, and the delegate reads the
    // current value.
    val state by viewModel.state.collectAsState()
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("AI usage", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) Text("Inapakia... Loading", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.Error) }
        state.credits?.let {
            // A missing threshold prints as 0. For example, balance 3 with lowBalance true and
            // threshold 10 gives "Credits: 3 (low, under 10)" in the error colour.
            Text(
                "Credits: ${it.balance}" + if (it.lowBalance) " (low, under ${it.threshold ?: 0})" else "",
                color = if (it.lowBalance) AppColors.Error else AppColors.TextPrimary,
                fontSize = 18.sp,
            )
        }
        state.usage?.let { usage ->
            Text("Earned ${usage.wallet.lifetimeEarned} · Spent ${usage.wallet.lifetimeSpent}", color = AppColors.TextSecondary)
            // orEmpty() turns a null list into no rows, and the two lists below work the same way.
            usage.dailyUsage.orEmpty().forEach {
                Text("${it.date}  ${it.category}: ${it.creditsUsed}", color = AppColors.TextSecondary)
            }
            usage.toolBreakdown.orEmpty().forEach {
                Text("${it.tool}: ${it.totalCalls} calls, ${it.totalCredits} credits", color = AppColors.TextPrimary)
            }
            usage.transactions.orEmpty().forEach {
                // Only positive amounts get a "+". Negatives already print their "-" and 0 prints
                // bare, so -5 with balanceAfter 95 reads "-5 <category> → 95".
                Text("${if (it.amount > 0) "+" else ""}${it.amount} ${it.category} → ${it.balanceAfter}", color = AppColors.TextMuted, fontSize = 12.sp)
            }
        }
        state.recommendedPlan?.let { plan ->
            Text("Recommended: ${plan.name}", color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
            Text(
                "${plan.aiCredits} credits / ${plan.durationDays} days · ${plan.effectivePrice}" +
                    if (plan.hasDiscount) " (was ${plan.price})" else "",
                color = AppColors.TextSecondary,
            )
            plan.description?.let { Text(it, color = AppColors.TextMuted) }
            Button(onClick = onOpenPlan) { Text("Get ${plan.name}") }
        }
        // Disabled while isLoading, so this button cannot start a second refresh while one is
        // still running.
        OutlinedButton(onClick = { viewModel.refresh() }, enabled = !state.isLoading) { Text("Refresh") }
        TextButton(onClick = onBack) { Text("Back") }
    }
}
