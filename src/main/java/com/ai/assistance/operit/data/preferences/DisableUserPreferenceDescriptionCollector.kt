/*
 * Reads the disable-user-preference-description flag from each Preferences snapshot and passes it
 * to the wrapped downstream collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** 读取是否禁用用户偏好描述并发往下游，缺省为false */
class DisableUserPreferenceDescriptionCollector(
        private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits false, so exactly one Boolean goes downstream for each upstream
        // snapshot.
        downstream.emit(value[ApiPreferences.DISABLE_USER_PREFERENCE_DESCRIPTION] ?: false)
    }
}
