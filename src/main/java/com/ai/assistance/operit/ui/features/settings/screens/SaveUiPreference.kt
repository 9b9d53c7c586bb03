/*
 * Writes one value into the UI preferences DataStore under the given name. The typed key is chosen
 * from the value's runtime type. Boolean, Int, Long, Float and String values are stored natively.
 * Any other value is encoded to JSON and stored as a string, so a reader must decode it with a
 * matching serializer.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit

import com.ai.assistance.operit.ui.common.uiPreferencesDataStore

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

private suspend fun saveUiPreference(
    context: Context,
    key: String,
    newValue: Any,
    serializer: KSerializer<Any>? = null
) {
    // The whole write runs inside a single DataStore edit transaction and suspends until it
    // completes.
    context.uiPreferencesDataStore.edit { preferences ->
        when (newValue) {
            is Boolean -> preferences[booleanPreferencesKey(key)] = newValue
            is Int -> preferences[intPreferencesKey(key)] = newValue
            is Long -> preferences[longPreferencesKey(key)] = newValue
            is Float -> preferences[floatPreferencesKey(key)] = newValue
            is String -> preferences[stringPreferencesKey(key)] = newValue
            else -> {
                // A supplied serializer takes precedence. Without one, the serializer is resolved
                // from the value's runtime class, and that lookup throws if the class has none.
                val jsonString =
                    if (serializer != null) {
                        Json.encodeToString(serializer, newValue)
                    } else {
                        // Fallback or direct serialization if it's a String already handled above.
                        // For other types, we must have a serializer.
                        Json.encodeToString(
                            kotlinx.serialization.serializer(newValue.javaClass),
                            newValue
                        ) // Resolved from the value's runtime class; it must be @Serializable
                    }
                preferences[stringPreferencesKey(key)] = jsonString
            }
        }
    }
}
