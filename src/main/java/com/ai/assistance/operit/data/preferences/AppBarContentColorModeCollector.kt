/*
 * Maps each preferences snapshot to the app bar content color mode string and passes it
 * downstream, using "light" when the key is unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class AppBarContentColorModeCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<String>) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.APP_BAR_CONTENT_COLOR_MODE] ?: "light")
    }
}
