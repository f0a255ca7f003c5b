/*
 * Drives a filter-and-browse screen: a tab yields a set of channels, a channel defines filter
 * dimensions, and the chosen values plus a rating range drive a paged search. init or selectTopTab
 * loads the channels through loadFilterItems, which picks a channel, builds default selections,
 * applies any preset and then calls loadSubjects; each later change of channel, filter or range
 * clears the results and calls loadSubjects with reset. filterJob and subjectsJob hold the running
 * requests so a newer load can cancel an older one, and pendingPreset carries a preset from init
 * until the channel list arrives.
 */
package com.albelia.app.presentation.movie

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.MovieChannelType
import com.albelia.app.domain.repository.NollywoodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.presentation.movie.MovieFilterUiState
import app.presentation.movie.MovieTopTab

@HiltViewModel
class MovieFilterViewModel @Inject constructor(
    private val repository: NollywoodRepository,
) : ViewModel() {

    companion object {
        private const val TAG = "MovieFilterViewModel"
        private const val PER_PAGE = 12
        /**
         * Value meaning no restriction; dimensions set to it are left out of the search
         * parameters.
         */
        const val ALL = "All"
        /**
         * Sort used when a channel's sort dimension lists no values.
         */
        const val DEFAULT_SORT = "ForYou"

        /**
         * The top tab row is shown only when the opened tab id is one of these ids.
         */
        private val TOP_TABS = listOf(
            MovieTopTab("2", "Movie"),
            MovieTopTab("5", "TV"),
            MovieTopTab("8", "Anime"),
        )
    }

    private val _uiState = MutableStateFlow(
        MovieFilterUiState(
            tabSelected = false,
            selectedTabId = "",
            topTabs = emptyList(),
            filterItems = emptyList(),
            channel = null,
            selections = emptyMap(),
            rateRange = 0 to 10,
            subjects = emptyList(),
            page = 1,
            hasMore = true,
            isLoading = false,
            isFilterLoading = false,
            error = null,
        )
    )
    val uiState: StateFlow<MovieFilterUiState> = _uiState.asStateFlow()

    private val gson = Gson()
    /**
     * Preset parsed in init, consumed once by the next successful filter load and discarded by
     * selectTopTab.
     */
    private var pendingPreset: Map<String, String>? = null
    private var filterJob: Job? = null
    /**
     * Latest subjects request; only a reset cancels the previous one, a next-page load just
     * replaces the reference.
     */
    private var subjectsJob: Job? = null

    // ── Init ───────────────────────────────────────────────────────────────

    fun init(tabId: String, filterTypeJson: String?) {
        // Opening the same tab again keeps the current state, so results survive screen
        // recreation.
        if (!_uiState.value.tabSelected || _uiState.value.selectedTabId != tabId) {
            pendingPreset = parsePreset(filterTypeJson)
            // Opening tab "5" shows all three top tabs; any id not in the list shows none.
            val hasTopTabs = TOP_TABS.isNotEmpty() && TOP_TABS.any { it.id == tabId }
            val topTabs = if (hasTopTabs) TOP_TABS else emptyList()
            _uiState.update {
                it.copy(tabSelected = true, selectedTabId = tabId, topTabs = topTabs, isFilterLoading = true,
                    filterItems = emptyList(), channel = null, selections = emptyMap(),
                    rateRange = 0 to 10, subjects = emptyList(), page = 1, hasMore = true)
            }
            loadFilterItems(tabId)
        }
    }

    // ── Top tab ────────────────────────────────────────────────────────────

    fun selectTopTab(tab: MovieTopTab) {
        if (_uiState.value.selectedTabId == tab.id) return
        _uiState.update {
            it.copy(
                selectedTabId = tab.id,
                filterItems = emptyList(),
                channel = null,
                selections = emptyMap(),
                rateRange = 0 to 10,
                subjects = emptyList(),
                page = 1,
                hasMore = true,
            )
        }
        // The preset came with the tab opened by init, so it is not applied to the tab switched
        // to.
        pendingPreset = null
        loadFilterItems(tab.id)
    }

    // ── Filter items ───────────────────────────────────────────────────────

    private fun loadFilterItems(tabId: String) {
        // Cancels a filter load still in flight so a quick tab switch cannot let the older tab's
        // channels overwrite the newer ones.
        filterJob?.cancel()
        filterJob = viewModelScope.launch {
            repository.getFilterItems(tabId)
                .onSuccess { items ->
                    ensureActive()
                    val preset = pendingPreset
                    pendingPreset = null
                    // A preset may name the channel to open; otherwise the first one is used
                    val presetChannelId = preset?.get("channel")
                    // Compared as strings because preset values are strings; a preset
                    // {"channel":"7"} opens the channel with id 7 when the list has it.
                    val channel = items.firstOrNull { it.channelId.toString() == presetChannelId }
                        ?: items.firstOrNull()
                    val selections = defaultSelections(channel).toMutableMap()
                    // Only preset keys naming a dimension of the chosen channel are applied; other
                    // keys are ignored.
                    preset?.forEach { (type, value) ->
                        if (selections.containsKey(type)) selections[type] = value
                    }
                    _uiState.update {
                        it.copy(
                            filterItems = items,
                            channel = channel,
                            selections = selections,
                            isFilterLoading = false,
                        )
                    }
                    // Runs after the update because loadSubjects reads the channel and selections
                    // from state.
                    loadSubjects(reset = true)
                }
                .onFailure { e ->
                    ensureActive()
                    _uiState.update { it.copy(isFilterLoading = false, error = e.message) }
                }
        }
    }

    // ── Channel / filter selection ─────────────────────────────────────────

    fun selectChannel(channel: MovieChannelType) {
        val current = _uiState.value.channel
        if (current?.channelId == channel.channelId) return
        // A new channel starts from its own defaults, since earlier selections may name dimensions
        // it lacks.
        val sel = defaultSelections(channel)
        _uiState.update {
            it.copy(channel = channel, selections = sel,
                rateRange = 0 to 10, subjects = emptyList(), page = 1, hasMore = true)
        }
        loadSubjects(reset = true)
    }

    fun selectFilter(type: String, value: String) {
        val current = _uiState.value.selections[type]
        if (current == value) return
        val newSelections = _uiState.value.selections.toMutableMap()
        newSelections[type] = value
        _uiState.update {
            it.copy(selections = newSelections, subjects = emptyList(), page = 1, hasMore = true)
        }
        loadSubjects(reset = true)
    }

    fun setRateRange(min: Int, max: Int) {
        // The pair is compared whole, so setting 0 to 10 again while it is 0 to 10 does nothing.
        if (_uiState.value.rateRange == min to max) return
        _uiState.update {
            it.copy(rateRange = min to max, subjects = emptyList(), page = 1, hasMore = true)
        }
        loadSubjects(reset = true)
    }

    fun resetFilters() {
        val channel = _uiState.value.channel
        // Keeps the current channel and returns its dimensions to defaults and the range to 0 to
        // 10.
        val sel = defaultSelections(channel)
        _uiState.update {
            it.copy(selections = sel, rateRange = 0 to 10,
                subjects = emptyList(), page = 1, hasMore = true)
        }
        loadSubjects(reset = true)
    }

    // ── Load subjects ──────────────────────────────────────────────────────

    fun loadSubjects(reset: Boolean) {
        // State is read once before the launch, so the request uses the selections and range as
        // they are at call time.
        val s = _uiState.value
        // Nothing loads until a channel has been chosen.
        val channel = s.channel ?: return
        // A next-page call after page 2 requests page 3; a reset always asks for page 1.
        val page = if (reset) 1 else s.page + 1

        if (reset) subjectsJob?.cancel()
        subjectsJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            val baseParams = buildMap {
                put("channelId", channel.channelId.toString())
                put("perPage", PER_PAGE.toString())
                channel.classification?.let { cls -> put("classification", cls) }
                // Dimensions left at "All" are omitted, so sort "ForYou" with genre "All" sends
                // only sort.
                s.selections.forEach { (type, value) ->
                    if (value != ALL) put(type, value)
                }
                val (rmin, rmax) = s.rateRange
                // The full range 0 to 10 sends no rate parameter; a range of 6 to 9 sends "6-9".
                if (rmin != 0 || rmax != 10) {
                    put("rate", "$rmin-$rmax")
                }
            }

            // A toggle channel with children queries each child in turn with the same parameters
            // and merges the results.
            if (channel.isToggle && channel.children.isNotEmpty()) {
                // Merge results from all child channels
                var allItems = _uiState.value.subjects.toList()
                var firstError: String? = null

                for (child in channel.children) {
                    val params = buildMap {
                        putAll(baseParams)
                        put("channelId", child.channelId.toString())
                        put("page", page.toString())
                    }
                    repository.getMovieSearch("filter", params)
                        .onSuccess { result ->
                            ensureActive()
                            // Items whose subjectId is already listed are skipped, so a title
                            // returned by two children appears once.
                            val existingIds = allItems.map { it.subjectId }.toSet()
                            val newItems = result.items.filter { it.subjectId !in existingIds }
                            allItems = allItems + newItems

                            // State is updated after each child so results show as they arrive;
                            // page and hasMore end up from the last child that succeeded.
                            _uiState.update {
                                it.copy(subjects = allItems,
                                    hasMore = result.hasMore,
                                    page = result.page)
                            }
                        }
                        .onFailure { e ->
                            ensureActive()
                            // Only the first child failure is kept; later children still run and
                            // their results are merged.
                            if (firstError == null) firstError = e.message
                        }
                }

                // Loading ends only after every child has been tried.
                _uiState.update { it.copy(isLoading = false, error = firstError) }
            } else {
                // The added entries win over same-named keys in baseParams, since the map on the
                // right of plus takes precedence.
                val params = baseParams + mapOf(
                    "channelId" to channel.channelId.toString(),
                    "page" to page.toString(),
                )
                repository.getMovieSearch("filter", params)
                    .onSuccess { result ->
                        ensureActive()
                        // Appends to the current subjects, which every reset path has emptied
                        // beforehand.
                        _uiState.update {
                            it.copy(isLoading = false,
                                subjects = it.subjects + result.items,
                                hasMore = result.hasMore,
                                page = result.page,
                                error = null)
                        }
                    }
                    .onFailure { e ->
                        ensureActive()
                        // page and hasMore stay as they were, so the next loadNextPage asks for
                        // the failed page again.
                        _uiState.update { it.copy(isLoading = false, error = e.message) }
                    }
            }
        }
    }

    fun loadNextPage() {
        val s = _uiState.value
        if (s.isLoading || !s.hasMore) return
        loadSubjects(reset = false)
    }

    fun refresh() {
        // Cleared here because loadSubjects appends to the list in state and does not empty it
        // itself.
        _uiState.update { it.copy(subjects = emptyList(), page = 1, hasMore = true, error = null) }
        loadSubjects(reset = true)
    }

    fun onErrorDismissed() {
        _uiState.update { it.copy(error = null) }
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    fun defaultSelections(channel: MovieChannelType?): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // Dimensions without a filterType are skipped; a sort dimension defaults to its first
        // value id, or "ForYou" when it has none, and each other dimension defaults to "All".
        channel?.items?.forEach { dim ->
            val type = dim.filterType ?: return@forEach
            result[type] = when (type) {
                "sort" -> dim.filterValsV2?.firstOrNull()?.id ?: DEFAULT_SORT
                else -> ALL
            }
        }
        return result
    }

    private fun parsePreset(json: String?): Map<String, String>? {
        if (json.isNullOrBlank()) return null
        return runCatching {
            val type = object : TypeToken<Map<String, Any?>>() {}.type
            // A JSON null makes the whole function return null; entries with null values are
            // dropped and the rest are turned into strings with toString.
            val map = gson.fromJson<Map<String, Any?>>(json, type) ?: return null
            map.entries.mapNotNull { (k, v) ->
                if (v != null) k to v.toString() else null
            }.toMap()
        }.onFailure {
            // JSON that cannot be parsed is logged and treated as no preset.
            Log.e(TAG, "parsePreset: ${it.message}")
        }.getOrNull()
    }
}
