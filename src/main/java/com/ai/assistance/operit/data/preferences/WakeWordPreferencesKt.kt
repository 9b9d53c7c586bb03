/*
 * Declares the Context extension that supplies the wake-word preferences DataStore.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Schema migrations come from WakeWordPreferences.schemaMigration, given the app context.
 */
internal val Context.wakeWordPreferencesDataStore: DataStore<Preferences> by versionedPreferencesDataStore("wake_word_preferences",
    1
  ) { appContext -> WakeWordPreferences.schemaMigration(appContext) }
