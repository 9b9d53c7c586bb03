/*
 * Sorts list items by name, ignoring case. Names that match once lowercased, such as "Ad Block"
 * and "ad block", compare as 0.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptListItem

import kotlin.comparisons.compareValues

internal class UserscriptRepositoryListInstalledScriptsNameComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val itemA = a as UserscriptListItem
        val itemB = b as UserscriptListItem
        // Case-insensitive ordering using the root locale
        return compareValues(itemA.name.lowercase(), itemB.name.lowercase())
    }
}
