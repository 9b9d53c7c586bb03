/*
 * Maps each preferences snapshot to the background image opacity and forwards it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesManagerSpecialMap11Collector(
    private val collector: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields 0.3f, while a stored 0.8f is passed on unchanged with no range
        // check.
        val result = value[UserPreferencesManager.BACKGROUND_IMAGE_OPACITY] ?: 0.3f
        collector.emit(result)
    }
}
