/*
 * Sorts group members by ascending orderIndex, so indices 2, 0, 1 come out as 0, 1, 2.
 */
package com.ai.assistance.operit.data.preferences

import com.ai.assistance.operit.data.model.GroupMemberConfig

internal class GroupMemberOrderComparator : Comparator<GroupMemberConfig> {
    override fun compare(a: GroupMemberConfig, b: GroupMemberConfig): Int {
        return compareValues(a.orderIndex, b.orderIndex)
    }
}
