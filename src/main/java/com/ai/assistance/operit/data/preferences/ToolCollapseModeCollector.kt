/*
 * Converts each Preferences snapshot into a ToolCollapseMode by passing the stored value to
 * ToolCollapseMode.fromValue.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ToolCollapseModeCollector(
    private val downstream: FlowCollector<ToolCollapseMode>,
) : FlowCollector<Preferences> {
    /**
     * The lookup is null when the key is absent, so the default for a missing key is left to
     * fromValue.
     */
    override suspend fun emit(value: Preferences) = downstream.emit(
        ToolCollapseMode.fromValue(value[DisplayPreferencesManager.KEY_TOOL_COLLAPSE_MODE])
    )
}
