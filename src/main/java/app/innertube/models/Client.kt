/*
 * Serializable client description in which the OS and device fields default to null, while gl, hl
 * and visitorData have no default and must always be passed.
 */
package app.innertube.models

import kotlinx.serialization.Serializable

@Serializable
data class Client(
    val clientName: String,
    val clientVersion: String,
    val osName: String? = null,
    val osVersion: String? = null,
    val deviceMake: String? = null,
    val deviceModel: String? = null,
    val androidSdkVersion: String? = null,
    val gl: String,
    val hl: String,
    val visitorData: String?,
)
