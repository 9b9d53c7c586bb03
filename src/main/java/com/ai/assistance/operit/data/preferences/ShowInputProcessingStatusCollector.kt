package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that extracts the show input processing status flag from Preferences
 */
class ShowInputProcessingStatusCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Status shows by default: a missing key yields true, so only a stored false hides it.
        downstream.emit(value[UserPreferencesManager.KEY_SHOW_INPUT_PROCESSING_STATUS] ?: true)
    }
}
