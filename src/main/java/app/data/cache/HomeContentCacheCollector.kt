package app.data.cache

import androidx.datastore.preferences.core.Preferences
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
     * classId 0 banners, 1 topics, 2 tags, 3 genres; any other value falls through to the genre
     * trending list.
     */
    override suspend fun emit(value: Preferences) {
        val preferences = value
        when (this.classId) {
            0 -> {
                val json = preferences[HomeContentCache.BANNERS_KEY]
                // Any decode failure is swallowed and emits an empty list, so one corrupt cached
                // value never breaks the flow.
                val result = (if (json == null || json.isBlank()) emptyList<BannerItem>() else try {
                    this.cache.gson.fromJson<List<BannerItem>>(json, HomeContentCache.BannerListToken().type)
                } catch (t: Throwable) {
                    emptyList<BannerItem>()
                }) as List<*>
                this.downstream.emit(result)
            }
            1 -> {
                val json = preferences[HomeContentCache.TOPICS_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<TopicDto>() else try {
                    this.cache.gson.fromJson<List<TopicDto>>(json, HomeContentCache.TopicListToken().type)
                } catch (t: Throwable) {
                    emptyList<TopicDto>()
                }) as List<*>
                this.downstream.emit(result)
            }
            2 -> {
                val json = preferences[HomeContentCache.TAGS_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<TagDto>() else try {
                    this.cache.gson.fromJson<List<TagDto>>(json, HomeContentCache.TagListToken().type)
                } catch (t: Throwable) {
                    emptyList<TagDto>()
                }) as List<*>
                this.downstream.emit(result)
            }
            3 -> {
                val json = preferences[HomeContentCache.GENRES_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<GenreOption>() else try {
                    this.cache.gson.fromJson<List<GenreOption>>(json, HomeContentCache.GenreListToken().type)
                } catch (t: Throwable) {
                    emptyList<GenreOption>()
                }) as List<*>
                this.downstream.emit(result)
            }
            else -> {
                // Because this is the else branch, an unexpected classId silently reads the
                // trending key instead of failing.
                val json = preferences[HomeContentCache.GENRE_TRENDING_KEY]
                val result = (if (json == null || json.isBlank()) emptyList<GenreTrendingSection>() else try {
                    this.cache.gson.fromJson<List<GenreTrendingSection>>(json, HomeContentCache.GenreTrendingListToken().type)
                } catch (t: Throwable) {
                    emptyList<GenreTrendingSection>()
                }) as List<*>
                this.downstream.emit(result)
            }
        }
    }
}
