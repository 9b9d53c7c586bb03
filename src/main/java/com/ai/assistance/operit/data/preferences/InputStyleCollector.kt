/*
 * Turns each Preferences snapshot into the input style string and forwards it to the wrapped
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Internal collector for input style */
internal class InputStyleCollector(private val collector: FlowCollector<String>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Falls back to "agent" when unset; any stored string is forwarded as is.
        val style = value[UserPreferencesManager.INPUT_STYLE] ?: "agent"
        collector.emit(style)
    }
}
