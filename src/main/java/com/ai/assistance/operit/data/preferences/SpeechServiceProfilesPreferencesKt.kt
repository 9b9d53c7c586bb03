/*
 * Gives Context a delegated DataStore of Preferences named speech_service_profiles, created by
 * versionedPreferencesDataStore with SpeechServiceProfilesPreferences.schemaMigration as its
 * migration hook.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.speechServiceProfilesDataStore: DataStore<Preferences> by
        versionedPreferencesDataStore(
                "speech_service_profiles",
                1,
                { appContext -> SpeechServiceProfilesPreferences.schemaMigration(appContext) }
        )
