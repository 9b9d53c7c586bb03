/*
 * Wraps an upstream Preferences flow into a Flow<Boolean> of the
 * disable-user-preference-description flag via DisableUserPreferenceDescriptionCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 是否禁用用户偏好描述的Flow */
class DisableUserPreferenceDescriptionFlow(
        private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A fresh collector is built for each collect call, so separate collections share no
        // state.
        upstream.collect(DisableUserPreferenceDescriptionCollector(collector))
    }
}
