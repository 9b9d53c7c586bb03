/*
 * Turns each preferencesFlow value into the stored screenshot quality, or 90 when unset, and
 * builds a new flow object on each property read.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val DisplayPreferencesManager.screenshotQualityFlow: Flow<Int>
    get() = object : Flow<Int> {
        override suspend fun collect(collector: FlowCollector<Int>) {
            preferencesFlow.collect { prefs ->
                collector.emit(prefs[DisplayPreferencesManager.KEY_SCREENSHOT_QUALITY] ?: 90)
            }
        }
    }
