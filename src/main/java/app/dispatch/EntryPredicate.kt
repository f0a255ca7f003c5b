/*
 * Matches history entries by video id alone; both the candidate and the stored entry must be
 * YoutubeVideo, or the casts throw.
 */
package app.dispatch

import com.albelia.app.data.dto.YoutubeVideo

/**
 * The test that a stored history entry matches [entry], by which the history stores drop an older copy
 * before they insert it again; [kind] 15 is the watch history's (a video matches by its id).
 */
class EntryPredicate(private val entry: Any?, private val kind: Int) : (Any?) -> Boolean {
    override fun invoke(candidate: Any?): Boolean = (candidate as YoutubeVideo).id == (entry as YoutubeVideo).id
}
