/*
 * Records a migration version in DataStore preferences; its suspend preferences-to-Unit shape fits
 * a preferences edit block.
 */
package com.ai.assistance.operit.data.migration

import androidx.datastore.preferences.core.MutablePreferences

internal class MigrationVersionUpdater(private val version: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // The number is stored as text, so readers must parse it back.
        preferences[ChatHistoryMigrationManager.MigrationKeys.VERSION] = version.toString()
    }
}
