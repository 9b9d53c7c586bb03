/*
 * Exposes the accessibility-mode flag as a Boolean flow: each collect call collects the wrapped
 * Preferences flow and converts every snapshot through an AccessibilityModeCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccessibilityModeFlow(private val unsafeTransform: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        unsafeTransform.collect(
                AccessibilityModeCollector(collector)
        )
    }
}
