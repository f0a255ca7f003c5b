/*
 * A three-argument function that ignores its arguments and returns null.
 */
package select

import kotlin.jvm.functions.Function3

object NullInvoker : Function3<Any?, Any?, Any?, Nothing?> {
    override fun invoke(
        p0: Any?,
        p1: Any?,
        p2: Any?,
    ): Nothing? = null
}
