/*
 * Orders userscripts by their lowercased names, so "beta" sorts before "Gamma" and names that
 * differ only in case compare as equal.
 */
package com.ai.assistance.operit.core.tools.defaultTool.websession.userscript.storage

class UserscriptNameComparator : Comparator<UserscriptEntity> {
    override fun compare(
        o1: UserscriptEntity,
        o2: UserscriptEntity
    ): Int {
        return compareValues(
            o1.name.lowercase(),
            o2.name.lowercase()
        )
    }
}
