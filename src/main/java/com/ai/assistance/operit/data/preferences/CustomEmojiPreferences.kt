package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// 扩展属性，用于获取Context的DataStore实例
private val Context.customEmojiDataStore: DataStore<Preferences> by preferencesDataStore(name = "custom_emoji_settings")
