/*
 * Builds each fixed text of the payment, offline-payment and coin-store screens once and exposes
 * it as an object. Each object delegates Function2<Composer, Int, Unit> to that text, so
 * PaymentSingletons and SingletonLambdas can hold plain function values. Piece later invokes one
 * with the current composer to draw it.
 */
package payments

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import theme.AppColors

/** The payment screen's title and labels that PaymentSingletons holds. */
object PaymentScreenLambda1 : Function2<Composer, Int, Unit> by title("Malipo / Payments")
/**
 * Each object delegates invoke to a piece built when the object initializes, so every use reuses
 * that same instance.
 */
object PaymentScreenLambda2 : Function2<Composer, Int, Unit> by header("Plans")
object PaymentScreenLambda3 : Function2<Composer, Int, Unit> by header("Payment methods")
object PaymentScreenLambda4 : Function2<Composer, Int, Unit> by label("Phone number")
object PaymentScreenLambda5 : Function2<Composer, Int, Unit> by label("Pay offline")

/** The offline payment screen's reference label and the empty screenshot slot's label. */
object OfflineTextLambda : Function2<Composer, Int, Unit> by label("Transaction reference")
object EmptyStateLambda : Function2<Composer, Int, Unit> by label("Choose screenshot")

/** The coin store's title and labels that SingletonLambdas holds. */
object SingletonLambda1 : Function2<Composer, Int, Unit> by title("Coin store")
object SingletonLambda2 : Function2<Composer, Int, Unit> by label("Phone number")
object SingletonLambda3 : Function2<Composer, Int, Unit> by label("Buy coins")
object SingletonLambda4 : Function2<Composer, Int, Unit> by label("Refresh")

/**
 * Title style is 22sp bold in the primary text color; header keeps the bold and color at the
 * default size, and label uses plain Text.
 */
private fun title(text: String) = piece { Text(text, color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold) }
private fun header(text: String) = piece { Text(text, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold) }
private fun label(text: String) = piece { Text(text) }

/** A composable lambda as the plain function of composer and changed flags it compiles to. */
@Suppress("UNCHECKED_CAST")
private fun piece(content: @Composable () -> Unit) = content as Any as Function2<Composer, Int, Unit>

/** Shows a committed composable piece (a function of composer and changed flags) in place. */
@Composable
fun Piece(body: Function2<*, *, *>) {
    // Invokes the piece with the current composer and 0 as its flags, so its Text is emitted at
    // the caller's spot in the composition.
    @Suppress("UNCHECKED_CAST")
    (body as Function2<Composer, Int, Any?>).invoke(androidx.compose.runtime.currentComposer, 0)
}
