/*
 * Turns each Preferences snapshot into the USE_CUSTOM_STATUS_BAR_COLOR flag, emitting false
 * downstream whenever that key has not yet been stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class UseCustomStatusBarColorCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.USE_CUSTOM_STATUS_BAR_COLOR] ?: false)
    }
}
