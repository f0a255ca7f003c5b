package com.albelia.app.presentation.auth

import android.os.Bundle
import android.util.Log

import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.albelia.app.data.dto.MusicAuthStoreRequest
import com.albelia.app.domain.repository.MusicRepository

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.launch

import login.BaseLoginActivity

/** The music repository for the sign-in's success handler (the activity has no injected fields). */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface YtmLoginEntryPoint {
    fun musicRepository(): MusicRepository
}

@AndroidEntryPoint
class YtmLoginActivity : Hilt_YtmLoginActivity() {
    /** The signed-in page's cookies link the music account (stored through the repository); then the activity closes. */
    fun handleLoginSuccess(cookies: String?) {
        Log.d("YtmLoginActivity", "YTM Login Success")
        val repository = EntryPoints.get(application, YtmLoginEntryPoint::class.java).musicRepository()
        lifecycleScope.launch {
            if (!cookies.isNullOrBlank()) repository.storeMusicAuth(MusicAuthStoreRequest(cookies))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is given this activity, so its callbacks can reach handleLoginSuccess.
        setContent {
            ytmLoginContent(this)
        }
    }
}
