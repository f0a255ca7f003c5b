/*
 * Yields, in order, every item that mapper produces from each indexed, transformed source element.
 */
package app.sequence

internal suspend fun <T, C, R> SequenceScope<R>.indexedYieldAll(
    source: Sequence<T>,
    transform: (Int, T) -> C,
    mapper: (C) -> Iterator<R>
) = source.withIndex().forEach {
    yieldAll(mapper(transform(it.index, it.value)))
}
