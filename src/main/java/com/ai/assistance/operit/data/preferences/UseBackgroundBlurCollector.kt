/*
 * Reads the USE_BACKGROUND_BLUR flag from each preferences snapshot and emits it, defaulting to
 * false when the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class UseBackgroundBlurCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.USE_BACKGROUND_BLUR] ?: false)
    }
}
