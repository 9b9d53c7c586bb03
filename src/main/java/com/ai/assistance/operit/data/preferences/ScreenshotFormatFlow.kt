/*
 * Emits the stored screenshot format once for each preferencesFlow value, even when this key did
 * not change, and gives "PNG" when the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val DisplayPreferencesManager.screenshotFormatFlow: Flow<String>
    get() = object : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            preferencesFlow.collect { prefs ->
                collector.emit(prefs[DisplayPreferencesManager.KEY_SCREENSHOT_FORMAT] ?: "PNG")
            }
        }
    }
