/*
 * Hosts the YouTube Music web sign-in in a WebView and passes the cookies of a YouTube Music page
 * back to YtmLoginActivity. The hosts are read from system properties on each access, so a value
 * set before the view is created takes effect.
 */
package com.albelia.app.presentation.auth

import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The web sign-in's hosts. Each is a setting (a system property) that the tests and the start
 * command point at the local stand-in; the defaults are the real hosts.
 */
object YtmLoginHosts {
    /**
     * Read on every access, not cached. An unset property makes getProperty return null, which
     * falls back to the default.
     */
    val signIn: String get() = System.getProperty("albelia.ytm.signin.url") ?: "https://accounts.google.com/ServiceLogin?service=youtube&continue=https%3A%2F%2Fmusic.youtube.com%2F"
    val music: String get() = System.getProperty("albelia.ytm.music.url") ?: "https://music.youtube.com"
}

/**
 * The YouTube Music web sign-in: a web view on the sign-in page; once it lands on YouTube Music,
 * the cookies of that page go to the activity's success handler.
 */
@Composable
fun ytmLoginContent(activity: YtmLoginActivity) {
    AndroidView(factory = { context ->
        WebView(context).apply {
            settings.javaScriptEnabled = true
            // Cookies are turned on in the process-wide CookieManager before the first load, so
            // the sign-in session is stored and getCookie can read it later.
            CookieManager.getInstance().setAcceptCookie(true)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Matching is a plain prefix test on the URL string. A null cookie string,
                    // meaning none is stored for that URL, skips the handler.
                    if (url.startsWith(YtmLoginHosts.music)) CookieManager.getInstance().getCookie(url)?.let(activity::handleLoginSuccess)
                }
            }
            // The factory runs once when the view is created, so the sign-in page loads once, not
            // on every recomposition.
            loadUrl(YtmLoginHosts.signIn)
        }
    }, modifier = Modifier.fillMaxSize())
}
