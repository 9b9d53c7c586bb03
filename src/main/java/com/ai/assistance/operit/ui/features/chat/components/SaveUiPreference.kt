package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.ui.common.uiPreferencesDataStore
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatHistoryDisplayMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Writes one value to the UI preferences DataStore under key. The value's runtime type picks the
 * typed key, so Boolean, Int, Long, Float and String are stored natively. Any other type, Double
 * included, is stored as JSON text.
 */
class SaveUiPreference(
        private val context: Context,
        private val newValue: Any?,
        private val key: String,
        private val serializer: KSerializer<Any?>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // edit applies the whole transform atomically and returns only after the change is
        // persisted.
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
                            // A caller-supplied serializer always takes precedence over the
                            // fallback.
                            Json.encodeToString(serializer, newValue)
                        } else {
                            // Fallback: the value is encoded as a ChatHistoryDisplayMode. The cast
                            // is unchecked, so the value must be of that type.
                            Json.encodeToString(
                                serializer<ChatHistoryDisplayMode>() as SerializationStrategy<Any?>,
                                newValue
                            )
                        }
                    // Readers must decode this string with the same serializer.
                    preferences[stringPreferencesKey(key)] = serializedValue
                }
            }
        }
    }
}
