/*
 * isSuccess depends only on failureReason, so a batch where some files were done but others failed
 * is not a success, yet still returns its count.
 */
package com.albelia.app.domain.usecase

/** The outcome of a batch: the files done, and why the others failed (null when none did). */
class BatchResult<T>(private val value: T, val failureReason: String?) {
    val isSuccess: Boolean get() = failureReason == null

    fun getOrNull(): T? = value
}
