/*
 * Builds a suspend step that runs the migration for one schema version, capturing the context it
 * needs.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences

internal fun schemaMigration(
    context: Context
): suspend (version: Int, preferences: MutablePreferences) -> Unit =
    { version, preferences ->
        when (version) {
            // Only version zero has a migration here; every other version is handed to
            // missingPreferencesSchemaMigration.
            0 -> WakeWordPreferences.migratePreferencesFromVersionZero(context, preferences)
            else -> missingPreferencesSchemaMigration(version)
        }
    }
