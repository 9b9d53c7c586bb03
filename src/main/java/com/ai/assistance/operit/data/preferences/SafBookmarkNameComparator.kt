/*
 * Orders bookmarks by lowercased name, so case is ignored; for example, "apple" sorts before
 * "Banana".
 */
package com.ai.assistance.operit.data.preferences

import java.util.Comparator

import kotlin.comparisons.compareValues

class SafBookmarkNameComparator : Comparator<ApiPreferences.SafBookmark> {
    override fun compare(
            a: ApiPreferences.SafBookmark,
            b: ApiPreferences.SafBookmark
    ): Int {
        return compareValues(
                a.name.lowercase(),
                b.name.lowercase()
        )
    }
}
