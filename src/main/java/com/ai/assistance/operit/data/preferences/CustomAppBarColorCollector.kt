/*
 * Forwards each Preferences snapshot downstream as the stored custom app bar color, emitting null
 * when the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CustomAppBarColorCollector(
    private val collector: FlowCollector<Int?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferencesManager.CUSTOM_APP_BAR_COLOR])
    }
}
