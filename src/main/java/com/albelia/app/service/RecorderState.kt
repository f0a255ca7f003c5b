/*
 * Immutable snapshot published by the recorder service; each update replaces the whole object.
 */
package com.albelia.app.service

data class RecorderState(
    val isRecording: Boolean = false,
    val outputFilePath: String? = null,
    val savedFilePath: String? = null,
    val error: String? = null
)
