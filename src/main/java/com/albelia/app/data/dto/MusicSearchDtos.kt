package com.albelia.app.data.dto

/** Type-ahead suggestions for a search query. */
data class SearchSuggestionsResponse(val success: Boolean = true, val results: List<String> = emptyList())

/** The backend's music account status. */
data class MusicAuthStatus(val authenticated: Boolean = false)
