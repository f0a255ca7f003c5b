package com.albelia.app.presentation.auth

import android.os.Bundle
import android.util.Log

import androidx.activity.compose.setContent

import dagger.hilt.android.AndroidEntryPoint

import login.BaseLoginActivity

@AndroidEntryPoint
class YtmLoginActivity : Hilt_YtmLoginActivity() {
    /**
     * The cookies argument is not read here; success only logs and closes the activity.
     */
    fun handleLoginSuccess(cookies: String?) {
        Log.d("YtmLoginActivity", "YTM Login Success")
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is given this activity, so its callbacks can reach handleLoginSuccess.
        setContent {
            ytmLoginContent(this)
        }
    }
}
