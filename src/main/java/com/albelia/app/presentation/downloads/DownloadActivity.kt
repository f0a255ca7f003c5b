/*
 * Shows the downloads screen in Compose, passing this activity and its Hilt-provided
 * DownloadViewModel to downloadContent; viewModels() creates the view model on first access.
 */
package com.albelia.app.presentation.downloads

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels

import dagger.hilt.android.AndroidEntryPoint


@AndroidEntryPoint
class DownloadActivity : Hilt_DownloadActivity() {
    val downloadViewModel: DownloadViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            downloadContent(
                this,
                downloadViewModel)
        }
    }

}
