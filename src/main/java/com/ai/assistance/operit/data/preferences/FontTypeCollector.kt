/*
 * Turns each Preferences snapshot it receives into a font type string for the downstream
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FontTypeCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key is emitted as "system".
        downstream.emit(value[UserPreferencesManager.FONT_TYPE] ?: "system")
    }
}
