/*
 * Builds the same six-entry lock map as LockedSettingsFlow for each Preferences value it receives
 * and hands it to the wrapped collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LockedSettingsFlowCollector(private val downstream: FlowCollector<Map<String, Boolean>>) :
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The string keys and false defaults mirror LockedSettingsFlow, so changing one without
        // the other makes the two produce different maps.
        val lockMap =
                mapOf(
                        "birthDate" to (value[UserPreferencesManager.BIRTH_DATE_LOCKED] ?: false),
                        "gender" to (value[UserPreferencesManager.GENDER_LOCKED] ?: false),
                        "personality" to (value[UserPreferencesManager.PERSONALITY_LOCKED] ?: false),
                        "identity" to (value[UserPreferencesManager.IDENTITY_LOCKED] ?: false),
                        "occupation" to (value[UserPreferencesManager.OCCUPATION_LOCKED] ?: false),
                        "aiStyle" to (value[UserPreferencesManager.AI_STYLE_LOCKED] ?: false)
                )
        downstream.emit(lockMap)
    }
}
