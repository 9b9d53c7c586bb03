/*
 * Wraps another comparator and breaks its ties by comparing ids, so scripts it ranks as equal
 * still get a fixed order.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

class UserscriptThenByComparator(
    private val thenBy: Comparator<UserscriptEntity>
) : Comparator<UserscriptEntity> {
    override fun compare(
        o1: UserscriptEntity,
        o2: UserscriptEntity
    ): Int {
        val base = thenBy.compare(o1, o2)
        if (base != 0) {
            return base
        }
        return compareValues(o1.id, o2.id)
    }
}
