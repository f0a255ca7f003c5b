/*
 * Compares each matched span with the stored name; on a match it sets the 4 flag bit in the match
 * info and returns false, otherwise it returns true.
 */
package text.phase

import android.text.TextUtils
import java.util.EnumSet
import processing.MatchInfo
import processing.ProcessCallback

class Phase : ProcessCallback {
    /**
     * Set by the constructor to 4, 3 or 0, or to any value given to the two-argument one; the
     * EnumSet is not kept.
     */
    val kind: Int
    var name: String? = null

    constructor() {
        kind = 4
    }

    constructor(name: String?, kind: Int) {
        this.kind = kind
        this.name = name
    }

    constructor(name: String) {
        kind = 3
        this.name = name
    }

    constructor(name: String?, set: EnumSet<*>) {
        kind = 0
        this.name = name
    }

    override fun accept(sequence: CharSequence, start: Int, end: Int, info: MatchInfo): Boolean {
        // Compares contents, so a null name never matches and accept returns true.
        if (TextUtils.equals(sequence.subSequence(start, end), name)) {
            // Keep the two low flag bits and set the 4 bit
            info.flags = info.flags and 3 or 4
            return false
        }
        return true
    }

    override fun getResult(): Any? {
        return this
    }

    override fun toString(): String {
        return when (kind) {
            1 -> "<$name>"
            3 -> "Phase('$name')"
            else -> super.toString()
        }
    }
}
