/*
 * Forwards each Preferences snapshot downstream as the stored custom status bar color, emitting
 * null whenever that key is unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CustomStatusBarColorCollector(
    private val collector: FlowCollector<Int?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.CUSTOM_STATUS_BAR_COLOR])
    }
}
