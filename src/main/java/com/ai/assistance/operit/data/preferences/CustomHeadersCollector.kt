/*
 * Turns each Preferences snapshot passed to this collector into the stored custom headers string
 * and forwards it to the wrapped String collector.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/** 自定义请求头Collector */
class CustomHeadersCollector<T>(private val collector: FlowCollector<String>) :
        FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The value must be a Preferences, or this cast throws.
        val preferences = value as Preferences
        val storedValue =
            preferences[ApiPreferences.CUSTOM_HEADERS]
        val defaultValue = "{}"
        // An unset key yields "{}", a valid empty JSON object, so downstream never sees null.
        val result = storedValue ?: defaultValue
        collector.emit(result)
    }
}
