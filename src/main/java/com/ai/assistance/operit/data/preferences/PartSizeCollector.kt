/*
 * Maps each Preferences snapshot sent to this collector onto the part size setting and forwards
 * that Int downstream.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 分片大小Collector */
class PartSizeCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a Preferences makes this cast throw.
        val preferences = value as Preferences
        val storedValue =
            preferences[ApiPreferences.PART_SIZE]
        // Used when the key is unset, so an empty store yields 200.
        val defaultValue = 200
        val result = storedValue ?: defaultValue
        collector.emit(result)
    }
}
