/*
 * Maps each preferences snapshot to the stored user name for DisplayUserNameFlow.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

/**
 * FlowCollector for DisplayUserNameFlow
 */
internal class DisplayUserNameCollector(
        private val downstream: kotlinx.coroutines.flow.FlowCollector<String?>
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    /**
     * Passes on the user name from every snapshot, or null when none is stored, even if it did not
     * change.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[DisplayPreferencesManager.KEY_GLOBAL_USER_NAME])
    }
}
