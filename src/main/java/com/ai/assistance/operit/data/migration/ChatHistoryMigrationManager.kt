package com.ai.assistance.operit.data.migration

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

private val Context.chatHistoryMigrationDataStore: DataStore<Preferences> by preferencesDataStore(name = "chat_history_migration")

/**
 * Keeps the chat-history migration version: the stamp says which version of the stored chat
 * history the app has migrated to, so a migration runs only once.
 */
class ChatHistoryMigrationManager(context: Context) {
    private val dataStore = context.applicationContext.chatHistoryMigrationDataStore

    object MigrationKeys {
        val VERSION = stringPreferencesKey("chat_history_migration_version")
    }

    companion object {
        /** The version the current code stores chat history in. */
        const val CURRENT_MIGRATION_VERSION = 1
    }

    /** The stamped version; 0 when no migration has been stamped (or the stamp is unreadable). */
    suspend fun getMigrationVersion(): Int =
        dataStore.data.first()[MigrationKeys.VERSION]?.toIntOrNull() ?: 0

    suspend fun needsMigration(): Boolean = getMigrationVersion() < CURRENT_MIGRATION_VERSION

    suspend fun updateMigrationVersion(version: Int = CURRENT_MIGRATION_VERSION) {
        dataStore.edit(MigrationVersionUpdater(version))
    }
}
