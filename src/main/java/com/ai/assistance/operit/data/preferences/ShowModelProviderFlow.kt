/*
 * Emits the model provider toggle for each preferencesFlow value. An absent key reads as false,
 * the same value resetDisplaySettingsEdit writes.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val DisplayPreferencesManager.showModelProviderFlow: Flow<Boolean>
    get() = object : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            preferencesFlow.collect { prefs ->
                collector.emit(prefs[DisplayPreferencesManager.KEY_SHOW_MODEL_PROVIDER] ?: false)
            }
        }
    }
