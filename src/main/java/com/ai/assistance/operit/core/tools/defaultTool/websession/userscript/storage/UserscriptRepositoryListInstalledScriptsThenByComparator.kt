/*
 * Wraps a primary comparator and consults ids only when that comparator reports a tie, so items
 * with equal primary keys still get a fixed order.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.UserscriptListItem

import kotlin.comparisons.compareValues

// Orders by the wrapped comparator first, then by id as a tie-breaker.
internal class UserscriptRepositoryListInstalledScriptsThenByComparator<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val primaryResult = comparator.compare(a, b)
        if (primaryResult != 0) {
            return primaryResult
        }
        // This point is reached only on a tie, such as names "Foo" and "foo" under the name
        // comparator; both arguments must be list items here.
        val itemA = a as UserscriptListItem
        val itemB = b as UserscriptListItem
        return compareValues(itemA.id, itemB.id)
    }
}
