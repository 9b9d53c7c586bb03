/*
 * Turns each Preferences snapshot into the show-status-tags flag and forwards it to the wrapped
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Internal collector for status tags preference */
internal class ShowStatusTagsCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as true, so status tags appear by default until turned off.
        val showStatusTags = value[UserPreferencesManager.KEY_SHOW_STATUS_TAGS] ?: true
        collector.emit(showStatusTags)
    }
}
