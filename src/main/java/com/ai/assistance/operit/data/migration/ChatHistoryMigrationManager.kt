package com.ai.assistance.operit.data.migration

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.repository.ChatExportFormat
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.exportChatHistories
import com.ai.assistance.operit.data.repository.importChatHistoriesFromJson
import java.io.File
import kotlinx.coroutines.flow.first

private val Context.chatHistoryMigrationDataStore: DataStore<Preferences> by preferencesDataStore(name = "chat_history_migration")

/**
 * Keeps the chat-history migration version: the stamp says which version of the stored chat
 * history the app has migrated to, so a migration runs only once.
 */
class ChatHistoryMigrationManager(context: Context) {
    private val appContext = context.applicationContext
    private val dataStore = appContext.chatHistoryMigrationDataStore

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

    /** Writes every chat into a JSON backup file in the chat backup folder; returns the file. */
    suspend fun exportChatHistoryBackup(): File =
        ChatHistoryManager.getInstance(appContext).exportChatHistories(null, ChatExportFormat.JSON, OperitBackupDirs.chatDir()).first

    /**
     * Imports the chats of a JSON backup file (new chats are added, newer copies replace stored
     * ones) and stamps the migration as done; returns how many chats were added or updated, or -1
     * when the file is no chat backup.
     */
    suspend fun importChatHistoryFromBackup(path: String): Int =
        try {
            val result = ChatHistoryManager.getInstance(appContext).importChatHistoriesFromJson(File(path).readText())
            updateMigrationVersion()
            result.total
        } catch (e: Exception) {
            -1
        }
}
