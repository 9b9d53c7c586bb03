/*
 * Stores a skill order by encoding the list as a JSON string array under SKILL_ORDER_JSON, the key
 * that SkillOrderMapCollector decodes.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.edit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

suspend fun ApiPreferences.saveSkillOrder(order: List<String>) {
    // Replaces the whole stored list in one edit.
    dataStore.edit { preferences ->
        preferences[ApiPreferences.SKILL_ORDER_JSON] =
            Json.encodeToString(ListSerializer(String.serializer()), order)
    }
}
