/*
 * Persists a remembered value under a key in the UI preferences DataStore. It mirrors
 * loadRememberedLocal: Boolean, Int, Long, Float and String use their matching typed key. Any
 * other value, null included, is JSON-encoded into the string key.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.ai.assistance.operit.ui.common.uiPreferencesDataStore

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

@Suppress("UNCHECKED_CAST")
private suspend fun <T> saveRememberedLocal(
        context: Context,
        newValue: T,
        key: String,
        serializer: KSerializer<T>?,
) {
    // edit applies the change as one transaction and suspends until the write completes.
    context.uiPreferencesDataStore.edit { preferences ->
        val prefKey = stringPreferencesKey(key)
        val booleanKey = booleanPreferencesKey(key)
        val intKey = intPreferencesKey(key)
        val longKey = longPreferencesKey(key)
        val floatKey = floatPreferencesKey(key)
        // The key type comes from the runtime type of newValue, so it has to line up with the
        // default type the loader checks. Saving a Long where the loader's default is Int would
        // put the value where that loader does not look.
        when (newValue) {
            is Boolean -> preferences[booleanKey] = newValue
            is Int -> preferences[intKey] = newValue
            is Long -> preferences[longKey] = newValue
            is Float -> preferences[floatKey] = newValue
            is String -> preferences[prefKey] = newValue
            else -> {
                val jsonValue =
                        if (serializer != null) {
                            Json.encodeToString(serializer, newValue)
                        } else {
                            // With no serializer, the value is encoded as FabPosition?, so a null
                            // newValue is stored as the string "null".
                            Json.encodeToString(
                                FabPosition.serializer().nullable as KSerializer<T>,
                                newValue
                            )
                        }
                preferences[prefKey] = jsonValue
            }
        }
    }
}
