/*
 * Adds one lazy-list item for each featured entry, drawn as a SearchFeaturedCard inset 16dp on
 * both sides.
 */
package app.search.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.miniplayer.SearchFeaturedCard

internal fun LazyListScope.SearchFeaturedItems(
    featuredList: List<com.albelia.app.data.dto.SearchFeaturedDto>,
    onFeaturedClick: (com.albelia.app.data.dto.SearchFeaturedDto) -> Unit
) {
    // A tap passes that exact entry back through onFeaturedClick; an empty list adds no items.
    items(featuredList) { featured ->
        SearchFeaturedCard(
            featured = featured,
            onClick = { onFeaturedClick(featured) },
            modifier = Modifier.padding(horizontal = 16.dp)
        )
    }
}
