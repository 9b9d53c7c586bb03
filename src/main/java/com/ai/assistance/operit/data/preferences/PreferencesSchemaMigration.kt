package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlin.properties.ReadOnlyProperty

/** One store's schema steps: [migrate] runs once per version below the current one. */
interface PreferencesSchemaMigration {
    suspend fun migrate(version: Int, preferences: MutablePreferences)

    suspend fun cleanUp()
}

/** The schema version a versioned store has reached, kept inside the store itself. */
internal val PREFERENCES_SCHEMA_VERSION = intPreferencesKey("__preferences_schema_version")

/** Called for a stored version no step knows: the store cannot be brought up to date. */
fun missingPreferencesSchemaMigration(version: Int): Nothing =
    throw IllegalStateException("No preferences schema migration from version $version")

/**
 * A preferences DataStore whose contents carry a schema [version]; on first read every step from
 * the stored version (0 when absent) up to [version] runs, then the version is stamped.
 */
fun versionedPreferencesDataStore(
    name: String,
    version: Int,
    migrationFactory: (Context) -> PreferencesSchemaMigration
): ReadOnlyProperty<Context, DataStore<Preferences>> =
    preferencesDataStore(
        name = name,
        produceMigrations = { context -> listOf(SchemaDataMigration(version, migrationFactory(context))) }
    )

private class SchemaDataMigration(
    private val version: Int,
    private val migration: PreferencesSchemaMigration
) : DataMigration<Preferences> {
    override suspend fun shouldMigrate(currentData: Preferences): Boolean =
        (currentData[PREFERENCES_SCHEMA_VERSION] ?: 0) < version

    override suspend fun migrate(currentData: Preferences): Preferences {
        val preferences = currentData.toMutablePreferences()
        for (step in (currentData[PREFERENCES_SCHEMA_VERSION] ?: 0) until version) {
            migration.migrate(step, preferences)
        }
        preferences[PREFERENCES_SCHEMA_VERSION] = version
        return preferences.toPreferences()
    }

    override suspend fun cleanUp() {
        migration.cleanUp()
    }
}
