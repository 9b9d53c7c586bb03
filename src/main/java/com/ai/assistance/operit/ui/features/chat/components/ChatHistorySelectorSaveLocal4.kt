/*
 * Saves one value to the UI preferences DataStore, choosing the preference key type by checking
 * the value's class in order: Boolean, Int, Long, Float, String. Anything else, such as a Double
 * or a set, goes to the last branch and is written as JSON text under a string key. The
 * constructor fixes the value, key name and optional serializer, and save applies them in a single
 * suspending edit.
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
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * When serializer is null, a value outside the five plain types has to be a Set<String>, as the
 * fallback casts it to one.
 */
internal class ChatHistorySelectorSaveLocal4(
    private val context: Context, private val newValue: Any, private val key: String, private val serializer: KSerializer<Any>?
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun save() {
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
                        // A supplied serializer always takes precedence over the set fallback for
                        // non-primitive values.
                        Json.encodeToString(serializer, newValue)
                    } else {
                        Json.encodeToString(
                                SetSerializer(String.serializer()),
                                newValue as Set<String>
                        )
                    }
                    preferences[stringPreferencesKey(key)] = jsonValue
                }
            }
        }
    }
}
