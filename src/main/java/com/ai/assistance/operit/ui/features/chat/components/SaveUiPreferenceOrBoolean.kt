/*
 * Stores one UI preference in the UI preferences DataStore as a suspending callback. Boolean, Int,
 * Long, Float and String values go under a typed key with the given name. Any other value, null
 * included, is written as a JSON string under a string key, and the Boolean serializer is the
 * fallback when no serializer is given.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.ui.common.uiPreferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class SaveUiPreferenceOrBoolean(
        private val context: Context,
        private val newValue: Any?,
        private val key: String,
        private val serializer: KSerializer<Any?>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // DataStore's edit runs as one transaction and suspends until the change is stored.
        context.uiPreferencesDataStore.edit { preferences ->
            when (newValue) {
                is Boolean -> preferences[booleanPreferencesKey(key)] = newValue
                is Int -> preferences[intPreferencesKey(key)] = newValue
                is Long -> preferences[longPreferencesKey(key)] = newValue
                is Float -> preferences[floatPreferencesKey(key)] = newValue
                is String -> preferences[stringPreferencesKey(key)] = newValue
                else -> {
                    // Any other value is stored as a JSON string
                    val serializedValue =
                        if (serializer != null) {
                            // The given serializer must fit newValue's runtime type; if encoding
                            // throws, nothing is written.
                            Json.encodeToString(serializer, newValue)
                        } else {
                            // Values that reach this fallback are never Booleans, because the
                            // first branch already takes those.
                            Json.encodeToString(
                                serializer<Boolean>() as SerializationStrategy<Any?>,
                                newValue
                            )
                        }
                    preferences[stringPreferencesKey(key)] = serializedValue
                }
            }
        }
    }
}
