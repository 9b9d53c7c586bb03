/*
 * Reads the hook timeout in seconds from each Preferences snapshot and emits it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ToolpkgHookTimeoutSecondsCollector(
    private val downstream: FlowCollector<Int>,
) : FlowCollector<Preferences> {
    /**
     * A missing key emits 10, and stored values pass through without any range check.
     */
    override suspend fun emit(value: Preferences) = downstream.emit(
        value[DisplayPreferencesManager.KEY_TOOLPKG_HOOK_TIMEOUT_SECONDS] ?: 10
    )
}
