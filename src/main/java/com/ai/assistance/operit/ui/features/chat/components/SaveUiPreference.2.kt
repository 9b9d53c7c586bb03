package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.ui.common.uiPreferencesDataStore
import com.ai.assistance.operit.ui.features.memory.screens.FolderExpandedState
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * 保存UI偏好设置
 */
suspend fun saveUiPreference(
    context: Context,
    newValue: Any?,
    key: String,
    serializer: KSerializer<*>?
) {
    // All writes below go through one edit call, so if encoding throws, nothing is stored for this
    // key.
    val dataStore = context.uiPreferencesDataStore

    // The key's type follows newValue's runtime type, so a later read must use the same typed key
    // for this name.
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
                        // The unchecked cast only hides the type. The caller must pass a
                        // serializer that matches newValue, or encoding throws.
                        @Suppress("UNCHECKED_CAST") val typedSerializer =
                                serializer as KSerializer<Any?>
                        Json.encodeToString(typedSerializer, newValue)
                    } else {
                        // 没有提供序列化器时作为最后手段
                        @Suppress("UNCHECKED_CAST")
                        val defaultSerializer = FolderExpandedState.serializer() as KSerializer<Any?>
                        // With no serializer, newValue is encoded as a FolderExpandedState
                        // whatever its type.
                        Json.encodeToString(defaultSerializer, newValue)
                    }
            }
        }
    }
}
