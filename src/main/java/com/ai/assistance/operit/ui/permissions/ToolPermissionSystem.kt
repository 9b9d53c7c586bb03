package com.ai.assistance.operit.ui.permissions

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// DataStore扩展属性
private val Context.toolPermissionsDataStore: DataStore<Preferences> by preferencesDataStore("tool_permissions")
