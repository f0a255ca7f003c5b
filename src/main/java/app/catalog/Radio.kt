package app.catalog

/**
 * Private primary constructor keeps order before isActive, so componentN and copy follow that
 * order.
 */
data class Radio private constructor(
    val id: Int,
    val name: String,
    val logo: String?,
    val sourceUrl: String,
    val order: Int,
    val isActive: Boolean,
) {
    // Public constructor takes isActive before order; the properties keep order first.
    constructor(
        id: Int,
        name: String,
        logo: String?,
        sourceUrl: String,
        isActive: Boolean,
        order: Int,
    ) : this(id, name, logo, sourceUrl, order, isActive)
}
