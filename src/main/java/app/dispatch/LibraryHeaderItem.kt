/*
 * Renders a library section header by passing its title to LibraryHeaderText inside a lazy list
 * item.
 */
package app.dispatch

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LibraryHeaderItem(val title: String) {
    @Composable
    operator fun LazyItemScope.invoke(){
        LibraryHeaderText(title)
    }
}
