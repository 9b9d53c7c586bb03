/*
 * Decodes the feature-toggle JSON in each preference snapshot into a string-to-boolean map and
 * emits it. There is one downstream emission per snapshot, even when the map is unchanged.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class ApiPreferencesSpecialInlinedMap2Collector(
    private val downstream: FlowCollector<Map<String, Boolean>>,
    private val preferences: ApiPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes "{}", which decodes to an empty map, so downstream sees an unset
        // value and a corrupt one the same way.
        val jsonString = value.get<String>(ApiPreferences.FEATURE_TOGGLES_JSON) ?: "{}"
        // Falls back to an empty map when the stored JSON cannot be parsed
        val toggles = runCatching {
            Json.decodeFromString(
                MapSerializer(
                    String.serializer(),
                    Boolean.serializer()
                ), jsonString
            )
        }.getOrElse { emptyMap<String, Boolean>() }
        // This suspends the upstream collection until the downstream has handled the map.
        downstream.emit(toggles)
    }
}
