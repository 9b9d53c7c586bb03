/*
 * Emits the wake phrase from each preference snapshot, and substitutes the default phrase when the
 * key is unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap2Collector<Upstream>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<String>
) : kotlinx.coroutines.flow.FlowCollector<Upstream> {
    override suspend fun emit(value: Upstream) {
        // Any value that is not Preferences throws here.
        val p = value as Preferences
        downstream.emit(p[WakeWordPreferences.KEY_WAKE_PHRASE] ?: WakeWordPreferences.DEFAULT_WAKE_PHRASE)
    }
}
