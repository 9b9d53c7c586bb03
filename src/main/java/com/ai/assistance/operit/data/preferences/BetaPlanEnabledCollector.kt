/*
 * Turns each Preferences snapshot into the beta-plan flag and passes it to the wrapped collector,
 * emitting false while the key is absent.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class BetaPlanEnabledCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val enabled = value[UserPreferencesManager.KEY_BETA_PLAN_ENABLED] ?: false
        collector.emit(enabled)
    }
}
