package com.albelia.app.core.util

/** The outcome of a call: its data, or the reason it failed. */
sealed class Resource<out T> {
    data class Success<T>(val data: T) : Resource<T>()
    data class Error(val message: String) : Resource<Nothing>()
}
