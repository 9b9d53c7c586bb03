/*
 * Turns each preferences snapshot into the long-paste conversion flag, treating a missing key as
 * true so conversion stays on until disabled.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ConvertLongPasteCollector(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            value[UserPreferencesManager.CONVERT_LONG_PASTED_TEXT_TO_FILE]
                ?: true
        )
    }
}
