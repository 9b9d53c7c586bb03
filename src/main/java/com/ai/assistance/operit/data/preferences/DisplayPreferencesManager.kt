package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Extension property to create DataStore instance
private val Context.displayPreferencesDataStore: DataStore<Preferences> by
        preferencesDataStore(name = "display_preferences")
