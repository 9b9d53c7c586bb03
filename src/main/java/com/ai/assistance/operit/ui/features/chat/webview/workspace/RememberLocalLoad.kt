/*
 * Restores a remembered value from the UI preferences DataStore into a Compose state, reading a
 * single snapshot. The typed key is chosen from the runtime type of the default value. Other
 * values are stored as JSON strings under a string key. A missing entry or failed decode leaves
 * the default, and saveRememberedLocal writes with the same type rules.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.ai.assistance.operit.ui.common.uiPreferencesDataStore

import kotlinx.coroutines.flow.first
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

@Suppress("UNCHECKED_CAST")
private suspend fun <T> loadRememberedLocal(
        context: Context,
        state: MutableState<T>,
        defaultValue: T,
        key: String,
        serializer: KSerializer<T>?,
) {
    // first() reads only the current snapshot and stops collecting, so later writes do not update
    // the state through this call.
    val preferences = context.uiPreferencesDataStore.data.first()
    val prefKey = stringPreferencesKey(key)
    val booleanKey = booleanPreferencesKey(key)
    val intKey = intPreferencesKey(key)
    val longKey = longPreferencesKey(key)
    val floatKey = floatPreferencesKey(key)
    // The branch follows defaultValue, not the stored data, so the saved type must match. A null
    // default, such as a FabPosition? starting as null, goes to the JSON branch.
    val loadedValue =
        when (defaultValue) {
            is Boolean -> (preferences[booleanKey] as? T) ?: defaultValue
            is Int -> (preferences[intKey] as? T) ?: defaultValue
            is Long -> (preferences[longKey] as? T) ?: defaultValue
            is Float -> (preferences[floatKey] as? T) ?: defaultValue
            is String -> (preferences[prefKey] as? T) ?: defaultValue
            else -> {
                val jsonString = preferences[prefKey]
                if (jsonString != null) {
                    try {
                        if (serializer != null) {
                            Json.decodeFromString(serializer, jsonString)
                        } else {
                            // Without an explicit serializer, T is assumed to be FabPosition?, so
                            // the JSON text "null" decodes to null.
                            Json.decodeFromString(
                                FabPosition.serializer().nullable as KSerializer<T>,
                                jsonString
                            )
                        }
                    } catch (e: Exception) {
                        // Malformed JSON or a mismatched shape falls back to the default instead
                        // of throwing.
                        defaultValue
                    }
                } else {
                    defaultValue
                }
            }
        }
    state.value = loadedValue
}
