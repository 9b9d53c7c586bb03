/*
 * Turns each upstream Preferences snapshot into a map from six profile field names to their lock
 * flags, so collectors receive the complete lock state on every upstream emission.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 锁定设置Flow */
class LockedSettingsFlow(private val upstream: Flow<Preferences>) : Flow<Map<String, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Boolean>>) {
        upstream.collect { preferences ->
            val lockMap =
                    mapOf(
                            "birthDate" to (preferences[UserPreferencesManager.BIRTH_DATE_LOCKED] ?: false),
                            "gender" to (preferences[UserPreferencesManager.GENDER_LOCKED] ?: false),
                            "personality" to (preferences[UserPreferencesManager.PERSONALITY_LOCKED] ?: false),
                            "identity" to (preferences[UserPreferencesManager.IDENTITY_LOCKED] ?: false),
                            "occupation" to (preferences[UserPreferencesManager.OCCUPATION_LOCKED] ?: false),
                            "aiStyle" to (preferences[UserPreferencesManager.AI_STYLE_LOCKED] ?: false)
                    )
            // A missing key counts as unlocked, so the map always holds all six names; with only
            // GENDER_LOCKED stored as true, the emission is gender=true and the other five false.
            collector.emit(lockMap)
        }
    }
}
