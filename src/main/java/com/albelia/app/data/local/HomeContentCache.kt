/*
 * Caches the home screen's lists in a dedicated preferences DataStore, with each list serialised
 * as JSON under its own string key. The save methods write through edit blocks that receive this
 * cache and the lists. Each getter returns a flow over the store's data that decodes one list and
 * re-emits whenever the store changes. The public Gson and the TypeToken subclasses provide the
 * serialiser and the element types that the generic lists need.
 */
package com.albelia.app.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.catalog.Category
import app.catalog.Featured
import app.catalog.Slider
import app.data.cache.HomeContentFlow
import app.data.cache.SaveHomeContentEditLambda
import app.data.cache.SaveHomeListEditLambda
import app.data.cache.SaveHomeSectionEditLambda
import com.albelia.app.data.dto.MovieSubject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow

private val Context.homeContentDataStore: DataStore<Preferences> by preferencesDataStore(name = "home_content_cache")

/**
 * The last home feed fetched (featured, sliders, categories, shorts, movie block), kept as JSON so
 * Home shows it while the backend is unreachable. The edit blocks and the read flows are the
 * compiled pieces under app.data.cache.
 */
@Suppress("UNCHECKED_CAST")
class HomeContentCache(context: Context) {

    private val dataStore = context.applicationContext.homeContentDataStore

    @JvmField val gson = Gson()

    suspend fun save(categories: List<Category>, sliders: List<Slider>, featured: List<Featured>) {
        // The edit block takes featured, sliders and categories in that order, unlike the order of
        // this method's parameters.
        dataStore.edit(SaveHomeContentEditLambda(this, featured, sliders, categories, null) as suspend (MutablePreferences) -> Unit)
    }

    suspend fun saveShorts(shorts: List<MovieSubject>) {
        dataStore.edit(SaveHomeListEditLambda(this, shorts, null) as suspend (MutablePreferences) -> Unit)
    }

    suspend fun saveMovieBlocks(entries: List<MovieSubject>) {
        dataStore.edit(SaveHomeSectionEditLambda(this, entries, null) as suspend (MutablePreferences) -> Unit)
    }

    // The last argument picks which cached list the flow decodes; each getter passes its own index
    // from 0 to 4.
    fun getFeaturedCached(): Flow<List<Featured>> = HomeContentFlow(dataStore.data, this, 0) as Flow<List<Featured>>
    fun getSlidersCached(): Flow<List<Slider>> = HomeContentFlow(dataStore.data, this, 1) as Flow<List<Slider>>
    fun getCategoriesCached(): Flow<List<Category>> = HomeContentFlow(dataStore.data, this, 2) as Flow<List<Category>>
    fun getShortsCached(): Flow<List<MovieSubject>> = HomeContentFlow(dataStore.data, this, 3) as Flow<List<MovieSubject>>
    fun getMovieBlocksCached(): Flow<List<MovieSubject>> = HomeContentFlow(dataStore.data, this, 4) as Flow<List<MovieSubject>>

    // Subclassing TypeToken keeps the List element type at runtime, which Gson needs to build
    // typed elements instead of generic maps.
    class FeaturedListToken : TypeToken<List<Featured>>()
    class SliderListToken : TypeToken<List<Slider>>()
    class CategoryListToken : TypeToken<List<Category>>()
    class MovieListToken : TypeToken<List<MovieSubject>>()

    companion object {
        @JvmField val FEATURED_KEY = stringPreferencesKey("home_featured")
        // The key names differ from their strings: TRENDING_KEY holds sliders, RECENT_KEY
        // categories, HOME_LIST_KEY shorts and HOME_SECTION_KEY movie blocks.
        @JvmField val TRENDING_KEY = stringPreferencesKey("home_sliders")
        @JvmField val RECENT_KEY = stringPreferencesKey("home_categories")
        @JvmField val HOME_LIST_KEY = stringPreferencesKey("home_shorts")
        @JvmField val HOME_SECTION_KEY = stringPreferencesKey("home_movie_blocks")
        @JvmField val LAST_UPDATED_KEY = longPreferencesKey("home_last_updated")
    }
}
