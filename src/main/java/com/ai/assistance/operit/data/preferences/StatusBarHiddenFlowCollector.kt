/*
 * Emits the status bar hidden flag for every preferences snapshot received, substituting false
 * when the key has no stored value.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StatusBarHiddenFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value as Preferences
        collector.emit(preferences[UserPreferencesManager.STATUS_BAR_HIDDEN] ?: false)
    }
}
