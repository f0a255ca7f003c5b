/*
 * These states hold the loading flag, the loaded data and the error text for the live-event list
 * and live-event detail screens.
 */
package eventstate

import app.catalog.LiveEvent
import com.albelia.app.data.dto.LiveEventDetailData

data class EventListState(
    val isLoading: Boolean,
    val events: List<LiveEvent>,
    val error: String?,
)

data class EventDetailState(
    val isLoading: Boolean,
    val detail: LiveEventDetailData? = null,
    val error: String? = null,
)
