/*
 * Emits the navigation animation flag for each preference snapshot, defaulting to true when the
 * key is unset, so animation stays on until disabled.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NavigationAnimationFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[DisplayPreferencesManager.KEY_ENABLE_NAVIGATION_ANIMATION] ?: true)
    }
}
