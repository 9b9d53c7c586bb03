/*
 * Emits the software identity string for each Preferences snapshot, falling back to "operit_ai"
 * when the key holds no value.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SoftwareIdentityCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val identity = value[UserPreferencesManager.KEY_SOFTWARE_IDENTITY] ?: "operit_ai"
        collector.emit(identity)
    }
}
