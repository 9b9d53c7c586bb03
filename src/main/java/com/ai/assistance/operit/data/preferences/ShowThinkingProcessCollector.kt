/*
 * Turns each Preferences snapshot into the flag for showing the thinking process and forwards it
 * to the wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Internal collector for showing thinking process preference */
internal class ShowThinkingProcessCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as true, so the thinking process is shown unless the stored value is
        // false.
        val showThinkingProcess = value[UserPreferencesManager.KEY_SHOW_THINKING_PROCESS] ?: true
        collector.emit(showThinkingProcess)
    }
}
