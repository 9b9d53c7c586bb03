/*
 * Decodes the personal wake template list stored as a JSON string in each preference snapshot and
 * emits one list per snapshot downstream, using the json instance held by the WakeWordPreferences
 * it was given.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.serialization.builtins.ListSerializer

class FlowMap5Collector<Upstream>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<WakeWordPreferences.PersonalWakeTemplate>>,
    private val preferences: WakeWordPreferences
) : kotlinx.coroutines.flow.FlowCollector<Upstream> {
    override suspend fun emit(value: Upstream) {
        val p = value as Preferences
        val raw = p[WakeWordPreferences.KEY_PERSONAL_WAKE_TEMPLATES_JSON]
        // Missing, blank or malformed JSON yields an empty list
        val list =
            if (raw.isNullOrBlank()) {
                emptyList()
            } else {
                // Decode errors are caught here instead of propagating, so collection goes on to
                // later snapshots.
                runCatching {
                    // The stored value must be a JSON array of template objects, read with the
                    // preferences' json configuration.
                    preferences.json.decodeFromString(
                        ListSerializer(WakeWordPreferences.PersonalWakeTemplate.serializer()),
                        raw
                    )
                }.getOrDefault(emptyList())
            }
        downstream.emit(list)
    }
}
