/*
 * Orders userscript resource entities by resourceKey; elements arrive as T and are cast, so
 * elements of any other type fail when compared.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

import kotlin.comparisons.compareValues

internal class UserscriptRepositoryBootstrapResourceKeyComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val resourceA = a as UserscriptResourceEntity
        val resourceB = b as UserscriptResourceEntity
        return compareValues(resourceA.resourceKey, resourceB.resourceKey)
    }
}
