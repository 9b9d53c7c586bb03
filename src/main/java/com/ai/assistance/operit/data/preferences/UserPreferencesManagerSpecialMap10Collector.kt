/*
 * Maps each preferences snapshot to the stored background image URI and forwards it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesManagerSpecialMap10Collector(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // There is no default here, so an unset key emits null.
        val result = value[UserPreferencesManager.BACKGROUND_IMAGE_URI]
        collector.emit(result)
    }
}
