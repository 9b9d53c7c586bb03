/*
 * Serializes a string-to-boolean visibility map as JSON and stores that single string in
 * DataStore.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal suspend fun ApiPreferences.saveToolPromptVisibilityMap(visibilityMap: Map<String, Boolean>) {
    // The whole map replaces the stored JSON, so entries missing from visibilityMap are dropped,
    // and an empty map saves as {}.
    context.dataStore.edit { preferences ->
        preferences[ApiPreferences.TOOL_PROMPT_VISIBILITY_JSON] = Json.encodeToString(
            MapSerializer(String.serializer(), Boolean.serializer()),
            visibilityMap
        )
    }
}
