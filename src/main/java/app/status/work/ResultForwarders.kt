@file:JvmName("ResultForwarders")

package app.status.work

/**
 * kotlin.Result's members for Java, which cannot spell their JVM names (`unbox-impl`, ...):
 * [ItemKindFilter] reads and builds the boxed results of the status scan through these.
 */
fun exceptionOrNull(boxed: Any?): Throwable? = (boxed as Result<*>).exceptionOrNull()

fun getOrNull(boxed: Any?): Any? = (boxed as Result<*>).getOrNull()

fun success(value: Any?): Any = Result.success(value)

fun failure(throwable: Throwable): Any = Result.failure<Any?>(throwable)
