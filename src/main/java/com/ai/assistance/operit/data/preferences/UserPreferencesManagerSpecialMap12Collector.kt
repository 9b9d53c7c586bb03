/*
 * Maps each preferences snapshot to the background media type and forwards it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserPreferencesManagerSpecialMap12Collector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields "image", and any stored string is passed on as is.
        val result = value[UserPreferencesManager.BACKGROUND_MEDIA_TYPE] ?: "image"
        collector.emit(result)
    }
}
