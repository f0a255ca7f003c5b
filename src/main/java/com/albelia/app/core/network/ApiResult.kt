/*
 * Models a backend call's outcome as a sealed hierarchy and adds three extension helpers that read
 * it in Result style. Success carries the payload, Error carries an optional status code and a
 * message, and Loading and Idle are UI states that hold no data. fold treats every non-success,
 * including both UI states, as a failure; for example, Error(404, "Not found") reaches onFailure
 * as Exception("Not found") with the code dropped. onSuccess and onFailure, by contrast, ignore
 * Loading and Idle.
 */
package com.albelia.app.core.network

/**
 * Outcome of a backend call. A failed call is an [Error] with the HTTP status when there was one;
 * a call that never reached the server (no connection, timeout) is a [NetworkError], which is also
 * an [Error], so callers that only check `is Error` treat both alike.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    /**
     * Declared open so NetworkError can extend it; as a plain class it has no value equality, so
     * two errors with the same code and message are not equal.
     */
    open class Error(val code: Int? = null, val message: String) : ApiResult<Nothing>() {
        override fun toString(): String = "Error(code=$code, message=$message)"
    }

    /**
     * Its code is always null, but an Error may have a null code too, so only a type check tells
     * the two apart.
     */
    class NetworkError(message: String = "No internet connection") : Error(null, message)

    object Loading : ApiResult<Nothing>()

    object Idle : ApiResult<Nothing>()
}

/**
 * Result-style reading of an outcome: a failure reaches [onFailure] as an exception whose message
 * is the server's (or the network) message.
 */
inline fun <T, R> ApiResult<T>.fold(onSuccess: (T) -> R, onFailure: (Throwable) -> R): R = when (this) {
    is ApiResult.Success -> onSuccess(data)
    is ApiResult.Error -> onFailure(Exception(message))
    is ApiResult.Loading, is ApiResult.Idle -> onFailure(IllegalStateException("No result yet"))
}

/** Runs [action] with the data of a success; returns this outcome for chaining. */
inline fun <T> ApiResult<T>.onSuccess(action: (T) -> Unit): ApiResult<T> {
    if (this is ApiResult.Success) action(data)
    return this
}

/** Runs [action] with a failure as an exception carrying its message; returns this outcome. */
inline fun <T> ApiResult<T>.onFailure(action: (Throwable) -> Unit): ApiResult<T> {
    // Loading and Idle trigger neither helper, unlike fold, which routes them to onFailure.
    if (this is ApiResult.Error) action(Exception(message))
    return this
}
