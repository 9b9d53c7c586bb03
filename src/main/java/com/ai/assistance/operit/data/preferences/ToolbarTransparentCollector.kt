/*
 * Turns each Preferences snapshot into the TOOLBAR_TRANSPARENT flag, emitting false downstream
 * when the key has never been stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ToolbarTransparentCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.TOOLBAR_TRANSPARENT] ?: false)
    }
}
