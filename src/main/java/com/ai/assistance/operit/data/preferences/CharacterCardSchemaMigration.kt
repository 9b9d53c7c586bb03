/*
 * Runs schema upgrades for the character-card store: migrate sends version 0 to
 * CharacterCardManager's converter and keeps its result, and any other version goes to
 * missingPreferencesSchemaMigration. cleanUp then uses that stored result, so it must follow
 * migrate on the same instance to have any effect.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences

internal class CharacterCardSchemaMigration(
    private val context: Context
) : PreferencesSchemaMigration {
    private var versionZeroResult: CharacterCardSchemaMigrationResult? = null

    override suspend fun migrate(version: Int, preferences: MutablePreferences) {
        when (version) {
            0 -> {
                versionZeroResult = CharacterCardManager.migratePreferencesFromVersionZero(
                    context = context,
                    preferences = preferences
                )
            }
            else -> missingPreferencesSchemaMigration(version)
        }
    }

    override suspend fun cleanUp() {
        versionZeroResult?.let {
            CharacterCardManager.cleanUpPreferencesFromVersionZero(context, it)
        }
    }
}
