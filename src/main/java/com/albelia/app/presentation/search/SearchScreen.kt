/*
 * Runs global search: a query field with suggestions, recent history while the field is blank, and
 * grouped results for users, themes and sounds. The query lives in its own flow on
 * SearchViewModel, separate from the results state, and is read here both as a plain value and as
 * State for the field decorator. Searching is explicit, through the button, the keyboard's search
 * action or a suggestion tap, and always calls performServerSearch. Each result is a raw JSON
 * object whose label is found by a field name per result type.
 */
package com.albelia.app.presentation.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.search.ui.SearchHistoryItems
import app.search.ui.SearchQueryHandler
import app.search.ui.SearchTextFieldDecorator
import com.albelia.app.data.dto.SearchUserResult
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.JsonPrimitive
import theme.AppColors

/** Global search: the query field, suggestions, history (remove, clear) and results by type. */
@Composable
fun SearchScreen(onBack: () -> Unit, viewModel: SearchViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    // Kept as State as well as read as a value, so the decorator can read the latest query itself.
    val queryState = viewModel.searchQuery.collectAsState()
    val query = queryState.value
    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onBack) { Text("Back") }
                Button(onClick = { viewModel.performServerSearch(query) }) { Text("Search") }
            }
        }
        item {
            BasicTextField(
                value = query,
                onValueChange = SearchQueryHandler(viewModel, 0),
                singleLine = true,
                textStyle = TextStyle(color = AppColors.TextPrimary, fontSize = 16.sp),
                cursorBrush = SolidColor(AppColors.TextPrimary),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.performServerSearch(query) }),
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                decorationBox = { inner -> SearchTextFieldDecorator(viewModel, queryState, inner) },
            )
        }
        if (state.isSearching) item { Text("Searching…", color = AppColors.TextSecondary) }
        items(state.suggestionResults) { suggestion ->
            Text(
                suggestion,
                color = AppColors.TextPrimary,
                modifier = Modifier.fillMaxWidth().clickable {
                    // The suggestion is written into the query, then searched by its own value,
                    // since the captured query still holds the old text until recomposition.
                    viewModel.onSearchQueryChange(suggestion)
                    viewModel.performServerSearch(suggestion)
                }.padding(8.dp),
            )
        }
        // History only shows while the field is blank and something is cached.
        if (query.isBlank() && state.cachedHistory.isNotEmpty()) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Recent searches", color = AppColors.TextSecondary, modifier = Modifier.weight(1f))
                    Text("Clear history", color = AppColors.TextPrimary, modifier = Modifier.clickable { viewModel.clearSearchHistory() })
                }
            }
            SearchHistoryItems(state.cachedHistory, SearchQueryHandler(viewModel, 0), SearchQueryHandler(viewModel, 1))
        }
        // Each type reads its label from its own field name; an empty type draws no section.
        resultSection("Users", state.users, "nickname")
        resultSection("Themes", state.themes, "name")
        resultSection("Sounds", state.sounds, "title")
    }
}

/**
 * Adds a header with the count and one row per result, or nothing at all for an empty list.
 */
private fun LazyListScope.resultSection(title: String, results: List<SearchUserResult>, field: String) {
    if (results.isEmpty()) return
    item { Text("$title (${results.size})", color = AppColors.TextPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp)) }
    items(results) { Text(label(it.item, field), color = AppColors.TextPrimary, modifier = Modifier.padding(8.dp)) }
}

/** The item's name field, looked up in the item and in the objects it holds. */
private fun label(item: JsonObject, field: String): String = find(item, field) ?: "?"

/**
 * Returns the field's text when it is a primitive holding a non-null value. Otherwise it searches
 * depth-first through nested objects and returns the first match, skipping arrays: with field
 * "nickname", {"user":{"nickname":"a"}} gives "a", and if no match is found label shows "?".
 */
private fun find(item: JsonObject, field: String): String? =
    (item[field] as? JsonPrimitive)?.contentOrNull
        ?: item.values.firstNotNullOfOrNull { (it as? JsonObject)?.let { inner -> find(inner, field) } }
