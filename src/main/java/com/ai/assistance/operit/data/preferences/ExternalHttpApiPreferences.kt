package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Only one DataStore may be active per file, so declare this once.
 */
private val Context.externalHttpApiDataStore: DataStore<Preferences> by
        preferencesDataStore(name = "external_http_api_preferences")
