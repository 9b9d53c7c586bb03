/*
 * Orders memories by title without regard to case, so "apple" and "Apple" compare equal.
 */
package com.ai.assistance.operit.provider

import com.ai.assistance.operit.data.model.Memory

class MemoryTitleComparator : Comparator<Memory> {
  override fun compare(a: Memory, b: Memory): Int = compareValues(a.title.lowercase(), b.title.lowercase())
}
