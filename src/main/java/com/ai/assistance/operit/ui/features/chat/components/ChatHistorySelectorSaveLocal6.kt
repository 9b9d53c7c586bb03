/*
 * Stores one value in the UI preferences DataStore under a key name, with the preference key type
 * chosen from the value's runtime class. Booleans, Ints, Longs, Floats and Strings go in as they
 * are, while other values are encoded to JSON text and stored under a string key. save performs
 * the write as one suspending DataStore edit.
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
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The serializer is consulted only for values that match none of the five native types.
 */
internal class ChatHistorySelectorSaveLocal6(
    private val context: Context, private val newValue: Any, private val key: String, private val serializer: KSerializer<Any>?
) {
    suspend fun save() {
        // edit applies the change atomically and returns once it is persisted.
        context.uiPreferencesDataStore.edit { preferences ->
            when (newValue) {
                is Boolean -> {
                    preferences[booleanPreferencesKey(key)] = newValue
                }
                is Int -> {
                    preferences[intPreferencesKey(key)] = newValue
                }
                is Long -> {
                    preferences[longPreferencesKey(key)] = newValue
                }
                is Float -> {
                    preferences[floatPreferencesKey(key)] = newValue
                }
                is String -> {
                    preferences[stringPreferencesKey(key)] = newValue
                }
                else -> {
                    // 对于复杂类型，我们用通用方法存储
                    // 将其序列化为JSON字符串
                    val jsonValue = if (serializer != null) {
                        // The stored text depends entirely on the supplied serializer, and the
                        // result always lands under a string key.
                        Json.encodeToString(serializer, newValue)
                    } else {
                        Json.encodeToString(
                                Boolean.serializer(),
                                newValue as Boolean
                        )
                    }
                    preferences[stringPreferencesKey(key)] = jsonValue
                }
            }
        }
    }
}
