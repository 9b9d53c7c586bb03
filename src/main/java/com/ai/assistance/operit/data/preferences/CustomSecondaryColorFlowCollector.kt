/*
 * Wraps a collector so that each Preferences value it receives is reduced to the custom secondary
 * color, forwarding null when unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CustomSecondaryColorFlowCollector(private val downstream: FlowCollector<Int?>) :
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesManager.CUSTOM_SECONDARY_COLOR])
    }
}
