/*
 * Orders files oldest first by their last-modified time, for sorting saved execution records.
 */
package com.ai.assistance.operit.data.repository

import java.io.File

internal class SaveExecutionRecordComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int = compareValues(first.lastModified(), second.lastModified())
}
