/*
 * Supplies cookies for each request by merging fixed consent cookies with any cookies the server
 * set for that exact host. Cookies last only as long as this instance.
 */
package com.albelia.app.data.repository

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * In-memory CookieJar that adds the YouTube/Google consent cookies (SOCS, CONSENT, PREF) to every
 * request targeting those domains.
 */
private class ConsentCookieJar : CookieJar {

    private val consentDomains = setOf("youtube.com", "google.com", "consent.google.com")

    private val consentCookies: List<Cookie> = consentDomains.flatMap { domain ->
        listOf(
            cookie(name = "SOCS", value = "CAI", domain = domain),
            cookie(name = "CONSENT", value = "YES+cb", domain = domain),
            cookie(name = "PREF", value = "hl=en", domain = domain),
        )
    }

    private val jar = mutableMapOf<String, MutableList<Cookie>>()

    private fun cookie(name: String, value: String, domain: String): Cookie =
        Cookie.Builder().name(name).value(value).domain(domain).path("/").build()

    private fun domainMatches(cookieDomain: String, host: String): Boolean =
        host == cookieDomain || host.endsWith(".$cookieDomain")

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val host = url.host
        val stored = jar[host].orEmpty()
        val consentForHost = consentCookies.filter { domainMatches(it.domain, host) }

        // Stored cookies override the seeded consent cookies with the same name.
        val merged = mutableMapOf<String, Cookie>()
        consentForHost.forEach { merged[it.name] = it }
        stored.forEach { merged[it.name] = it }
        return merged.values.toList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Cookies are appended without removing older ones, so when a name repeats, the last one
        // saved wins in loadForRequest.
        jar.getOrPut(url.host) { mutableListOf() }.addAll(cookies)
    }
}
