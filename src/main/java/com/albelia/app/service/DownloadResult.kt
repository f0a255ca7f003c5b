/*
 * Lists four download outcomes: started, already exists, resumed and error.
 */
package com.albelia.app.service

enum class DownloadResult {
    STARTED,
    ALREADY_EXISTS,
    RESUMED,
    ERROR,
}
