package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that extracts the use custom font flag from Preferences
 */
class UseCustomFontCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // False when unset. This flag is read separately from FONT_TYPE, so either can change
        // alone.
        downstream.emit(value[UserPreferencesManager.USE_CUSTOM_FONT] ?: false)
    }
}
