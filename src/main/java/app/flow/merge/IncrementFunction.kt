package app.flow.merge

/**
 * Returns the successor of a number.
 */
object IncrementFunction : (Any?, Any?) -> Int {
    /**
     * The second argument is ignored; a Double 2.7 truncates to 2, giving 3.
     */
    override fun invoke(value: Any?, next: Any?): Int = (value as Number).toInt() + 1
}
