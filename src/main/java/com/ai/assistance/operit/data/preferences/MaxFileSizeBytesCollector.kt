/*
 * Maps each Preferences snapshot sent to this collector onto the maximum file size setting and
 * forwards that Int downstream.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 最大文件大小Collector */
class MaxFileSizeBytesCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a Preferences makes this cast throw.
        val preferences = value as Preferences
        val storedValue =
            preferences[ApiPreferences.MAX_FILE_SIZE_BYTES]
        // Used when the key is unset, so an empty store yields 32000.
        val defaultValue = 32000
        val result = storedValue ?: defaultValue
        collector.emit(result)
    }
}
