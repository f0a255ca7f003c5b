/*
 * Turns each Preferences snapshot from a DataStore flow into one decoded home-screen list and
 * forwards it to the downstream collector. The classId fixed at construction picks both the
 * preference key and the Gson TypeToken. Every branch casts its result to List<*>, so one
 * downstream type serves all the list kinds.
 */
package app.data.cache

import androidx.datastore.preferences.core.Preferences
import app.catalog.Category
import app.catalog.Featured
import app.catalog.Slider
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.local.HomeContentCache
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decodes one of the cached home lists from preferences and emits it; [classId] picks the list.
 * Missing, blank or undecodable JSON emits an empty list.
 */
class HomeContentCacheCollector(
    private val downstream: FlowCollector<List<*>>,
    private val cache: HomeContentCache,
    private val classId: Int,
) : FlowCollector<Preferences> {
    /**
     * classId 0 featured, 1 sliders, 2 categories, 3 shorts; any other value falls through to the
     * movie block list.
     */
    override suspend fun emit(value: Preferences) {
        val preferences = value
        // Every branch follows one pattern: read the JSON string, decode it with a TypeToken
        // subclass that keeps the generic element type past erasure, then emit the result.
        when (this.classId) {
            0 -> {
                val json = preferences[HomeContentCache.FEATURED_KEY]
                // A null or blank string short-circuits before Gson is called. The catch takes any
                // Throwable from fromJson, so an error of any kind there gives an empty list
                // instead of ending the flow.
                val result = (if (json == null || json.isBlank()) emptyList<Featured>() else try {
                    this.cache.gson.fromJson<List<Featured>>(json, HomeContentCache.FeaturedListToken().type)
                } catch (t: Throwable) {
                    emptyList<Featured>()
                }) as List<*>
                // The emit sits outside the try, so failures or cancellation from the downstream
                // collector still propagate.
                this.downstream.emit(result)
            }
            1 -> {
                val json = preferences[HomeContentCache.TRENDING_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<Slider>() else try {
                    this.cache.gson.fromJson<List<Slider>>(json, HomeContentCache.SliderListToken().type)
                } catch (t: Throwable) {
                    emptyList<Slider>()
                }) as List<*>
                this.downstream.emit(result)
            }
            2 -> {
                val json = preferences[HomeContentCache.RECENT_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<Category>() else try {
                    this.cache.gson.fromJson<List<Category>>(json, HomeContentCache.CategoryListToken().type)
                } catch (t: Throwable) {
                    emptyList<Category>()
                }) as List<*>
                this.downstream.emit(result)
            }
            3 -> {
                // Shares MovieListToken with the else branch; the two differ only in the key they
                // read.
                val json = preferences[HomeContentCache.HOME_LIST_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<MovieSubject>() else try {
                    this.cache.gson.fromJson<List<MovieSubject>>(json, HomeContentCache.MovieListToken().type)
                } catch (t: Throwable) {
                    emptyList<MovieSubject>()
                }) as List<*>
                this.downstream.emit(result)
            }
            else -> {
                // Because this is the else branch, an unexpected classId silently reads the
                // movie block key instead of failing.
                val json = preferences[HomeContentCache.HOME_SECTION_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<MovieSubject>() else try {
                    this.cache.gson.fromJson<List<MovieSubject>>(json, HomeContentCache.MovieListToken().type)
                } catch (t: Throwable) {
                    emptyList<MovieSubject>()
                }) as List<*>
                this.downstream.emit(result)
            }
        }
    }
}
