/*
 * Groups memories by title for Grouping operations such as eachCount or fold.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory

import kotlin.collections.Grouping

class MemoriesByTitleGrouping(
    private val source: Iterable<Memory>
) : Grouping<Memory, String> {
    override fun sourceIterator(): Iterator<Memory> = source.iterator()

    /**
     * Titles that differ only in case or whitespace form separate groups.
     */
    override fun keyOf(element: Memory): String = element.title
}
