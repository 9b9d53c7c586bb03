/*
 * Provides a remember-like Compose state whose value is also saved in a Preferences DataStore, so
 * it can be restored when the composable is created again. An in-memory MutableState starts at the
 * default, a LaunchedEffect then reads the stored entry once and overwrites it, and the returned
 * wrapper writes every changed value back. Booleans, Ints, Longs, Floats and Strings use typed
 * keys. Other values are saved as JSON strings under a string key and decoded on load.
 */
package com.ai.assistance.operit.ui.common

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

// 用于保存界面状态的DataStore
val Context.uiPreferencesDataStore: DataStore<Preferences> by preferencesDataStore(name = "ui_preferences")

/**
 * 类似于remember，但会在Activity重启后持久化状态。
 * 状态会存储在DataStore中，并在创建时恢复。
 *
 * @param key 状态的唯一标识符
 * @param defaultValue Activity重启后不存在持久化值时使用的默认值
 * @return 一个可写的状态，在DataStore中持久化，并与Composable组件集成
 */
@Composable
inline fun <reified T> rememberLocal(
    key: String,
    defaultValue: T,
    serializer: kotlinx.serialization.KSerializer<T>? = null
): MutableState<T> {
    // Writes launched from this scope are cancelled when the composable leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    
    // 创建一个简单的可变状态，它将作为我们状态的缓存
    val state = remember(key) { mutableStateOf(defaultValue) }
    
    // 从DataStore加载初始值
    LaunchedEffect(key) {
        // Reads only a single snapshot, so later changes made elsewhere to this entry are not
        // picked up by this state.
        val preferences = context.uiPreferencesDataStore.data.first()
        @Suppress("UNCHECKED_CAST")
        val storedValue = when (defaultValue) {
            is Boolean -> preferences[booleanPreferencesKey(key)] ?: defaultValue
            is Int -> preferences[intPreferencesKey(key)] ?: defaultValue
            is Long -> preferences[longPreferencesKey(key)] ?: defaultValue
            is Float -> preferences[floatPreferencesKey(key)] ?: defaultValue
            is String -> preferences[stringPreferencesKey(key)] ?: defaultValue
            // 处理其他类型（尝试序列化）
            else -> {
                // Matches the entry by key name alone, whatever its stored type, because JSON
                // values are written under a string key.
                val raw = preferences.asMap().entries.firstOrNull { it.key.name == key }?.value
                val jsonStr = raw as? String
                // Uses the raw stored value directly when it already has type T.
                if (raw is T && raw != null) {
                    raw
                } else if (jsonStr != null) {
                    // If decoding fails, for example because the JSON is malformed or its shape
                    // has changed, the default is used.
                    try {
                        if (serializer != null) {
                            kotlinx.serialization.json.Json.decodeFromString(serializer, jsonStr)
                        } else {
                            kotlinx.serialization.json.Json.decodeFromString<T>(jsonStr)
                        }
                    } catch (e: Exception) {
                        defaultValue
                    }
                } else {
                    defaultValue
                }
            }
        }
        // Replaces the default unless the key changed first and cancelled this effect.
        state.value = storedValue as T
    }
    
    // The wrapper is rebuilt only when the cache state or the scope changes.
    return remember(state, coroutineScope) {
        object : MutableState<T> {
            override var value: T
                get() = state.value
                set(newValue) {
                    // An equal value skips both recomposition and a DataStore write.
                    if (state.value != newValue) {
                        // The UI sees the new value at once, and persistence follows
                        // asynchronously.
                        state.value = newValue
                        coroutineScope.launch {
                            context.uiPreferencesDataStore.edit { preferences ->
                                when (newValue) {
                                    is Boolean -> preferences[booleanPreferencesKey(key)] = newValue
                                    is Int -> preferences[intPreferencesKey(key)] = newValue
                                    is Long -> preferences[longPreferencesKey(key)] = newValue
                                    is Float -> preferences[floatPreferencesKey(key)] = newValue
                                    is String -> preferences[stringPreferencesKey(key)] = newValue
                                    // 其他类型使用JSON序列化
                                    else -> {
                                        val jsonStr = if (serializer != null) {
                                            kotlinx.serialization.json.Json.encodeToString(serializer, newValue)
                                        } else {
                                            kotlinx.serialization.json.Json.encodeToString(newValue)
                                        }
                                        // A JSON value shares the string key type, which is why
                                        // loading looks it up by name.
                                        preferences[stringPreferencesKey(key)] = jsonStr
                                    }
                                }
                            }
                        }
                    }
                }
            
            override fun component1(): T = value
            /**
             * The setter goes through value, so destructured updates are persisted too.
             */
            override fun component2(): (T) -> Unit = { value = it }
        }
    }
}
