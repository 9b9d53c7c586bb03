/*
 * Forwards the regex-enabled flag from each preference snapshot downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap3Collector<Upstream>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<Upstream> {
    override suspend fun emit(value: Upstream) {
        val p = value as Preferences
        // An unset flag counts as disabled, so the default is false.
        downstream.emit(p[WakeWordPreferences.KEY_WAKE_PHRASE_REGEX_ENABLED] ?: false)
    }
}
