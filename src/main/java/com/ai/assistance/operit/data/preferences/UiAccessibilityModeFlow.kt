/*
 * Turns a Preferences flow into the UI accessibility mode flag, wrapping each caller's collector
 * in UiAccessibilityModeCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UiAccessibilityModeFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(UiAccessibilityModeCollector(collector))
    }
}
