/*
 * Maps each Preferences snapshot sent to this collector onto the maximum text result length and
 * forwards that Int downstream.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 最大文本结果长度Collector */
class MaxTextResultLengthCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not a Preferences makes this cast throw.
        val preferences = value as Preferences
        val storedValue =
            preferences[ApiPreferences.MAX_TEXT_RESULT_LENGTH]
        // Used when the key is unset, so an empty store yields 5000.
        val defaultValue = 5000
        val result = storedValue ?: defaultValue
        collector.emit(result)
    }
}
