package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the hide runtime task view flag, defaulting to false
 */
class DisplayPreferencesSpecialMap12Collector(private val collector: FlowCollector<Boolean>) :
        FlowCollector<Preferences> {
    public override suspend fun emit(value: Preferences) {
        // Unlike the virtual display flag, a missing key means the view is not hidden.
        return collector.emit(value[DisplayPreferencesManager.KEY_HIDE_RUNTIME_TASK_VIEW] ?: false)
    }
}
