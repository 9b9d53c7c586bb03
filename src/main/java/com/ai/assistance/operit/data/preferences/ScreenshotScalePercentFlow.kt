/*
 * Emits the stored screenshot scale percent for each preferencesFlow value, or 100 when the key is
 * unset, such as after resetDisplaySettingsEdit removes it.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val DisplayPreferencesManager.screenshotScalePercentFlow: Flow<Int>
    get() = object : Flow<Int> {
        override suspend fun collect(collector: FlowCollector<Int>) {
            preferencesFlow.collect { prefs ->
                collector.emit(prefs[DisplayPreferencesManager.KEY_SCREENSHOT_SCALE_PERCENT] ?: 100)
            }
        }
    }
