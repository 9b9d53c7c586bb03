/*
 * Stores one UI preference in the UI preferences DataStore, either through a class used as a
 * suspending callback or through a top-level suspend function. Both branch on the value's runtime
 * type. Boolean, Int, Long, Float and String values go under a typed key with the given name. Any
 * other value, null included, is written as a JSON string under a string key. With no serializer
 * passed, the class falls back to the ChatHistoryDisplayMode serializer and the function falls
 * back to the FolderExpandedState serializer.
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
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatHistoryDisplayMode
import com.ai.assistance.operit.ui.features.memory.screens.FolderExpandedState
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class SaveUiPreference(
        private val context: Context,
        private val newValue: Any?,
        private val key: String,
        private val serializer: KSerializer<Any?>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // DataStore's edit applies the change as one transaction and suspends until it is stored.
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
                            // throws, the edit writes nothing.
                            Json.encodeToString(serializer, newValue)
                        } else {
                            // Without a serializer, the value is encoded as a
                            // ChatHistoryDisplayMode, so it must be of that type.
                            Json.encodeToString(
                                serializer<ChatHistoryDisplayMode>() as SerializationStrategy<Any?>,
                                newValue
                            )
                        }
                    preferences[stringPreferencesKey(key)] = serializedValue
                }
            }
        }
    }
}

/**
 * 保存UI偏好设置
 */
suspend fun saveUiPreference(
    context: Context,
    newValue: Any?,
    key: String,
    serializer: KSerializer<*>?
) {
    // Uses the same type dispatch as the class, but accepts a serializer of any element type and
    // casts it before use.
    val dataStore = context.uiPreferencesDataStore

    dataStore.edit { preferences ->
        when (newValue) {
            is Boolean -> {
                val prefKey = booleanPreferencesKey(key)
                preferences[prefKey] = newValue
            }
            is Int -> {
                val prefKey = intPreferencesKey(key)
                preferences[prefKey] = newValue
            }
            is Long -> {
                val prefKey = longPreferencesKey(key)
                preferences[prefKey] = newValue
            }
            is Float -> {
                val prefKey = floatPreferencesKey(key)
                preferences[prefKey] = newValue
            }
            is String -> {
                val prefKey = stringPreferencesKey(key)
                preferences[prefKey] = newValue
            }
            else -> {
                // 默认为字符串处理复杂对象
                val prefKey = stringPreferencesKey(key)
                preferences[prefKey] =
                    if (serializer != null) {
                        // The unchecked cast only changes the static type, so a serializer that
                        // doesn't fit newValue fails during encoding, not here.
                        @Suppress("UNCHECKED_CAST") val typedSerializer =
                                serializer as KSerializer<Any?>
                        Json.encodeToString(typedSerializer, newValue)
                    } else {
                        // 没有提供序列化器时作为最后手段
                        @Suppress("UNCHECKED_CAST")
                        val defaultSerializer = FolderExpandedState.serializer() as KSerializer<Any?>
                        // The fallback encodes with the FolderExpandedState serializer, so without
                        // a serializer the value must be a FolderExpandedState.
                        Json.encodeToString(defaultSerializer, newValue)
                    }
            }
        }
    }
}
