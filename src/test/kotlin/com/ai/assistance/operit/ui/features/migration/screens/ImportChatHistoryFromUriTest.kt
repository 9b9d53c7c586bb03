/*
 * Feeds importChatHistoryFromUri a file URI and checks the migration state it sets. A backup
 * holding one chat with two messages ends in Imported(1), and the chat is stored under its id with
 * its messages in order. The import also stamps the migration as done. A file that is not JSON
 * ends in Failed.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.migration.ChatHistoryMigrationManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImportChatHistoryFromUriTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = ChatHistoryMigrationManager(context)

    @Test
    fun backupFileIsImportedIntoTheChatHistoryAndStampsTheMigration() = runBlocking {
        val backup = File(context.cacheDir, "backup.json").apply {
            // A JSON array of chats, each with an id, a title, millisecond timestamps and messages
            // whose sender is user or ai.
            writeText(
                """[{"id": "imported-chat-1", "title": "From backup", "createdAt": 1700000000000, "updatedAt": 1700000000000,
                    "messages": [{"sender": "user", "content": "old question", "timestamp": 1700000000000},
                                 {"sender": "ai", "content": "old answer", "timestamp": 1700000000001}]}]"""
            )
        }
        // The state holder starts at Initial, and the import writes its outcome into it.
        val state = mutableStateOf<MigrationState>(MigrationState.Initial)

        importChatHistoryFromUri(context, Uri.fromFile(backup), manager, state)

        // The count is the number of chats imported, one here.
        assertEquals(MigrationState.Imported(1), state.value)
        val chat = ChatHistoryManager.getInstance(context).getChatHistory("imported-chat-1")!!
        assertEquals(listOf("old question", "old answer"), chat.messages.map { it.content })
        // The import alone marks the migration as done.
        assertFalse(manager.needsMigration())
    }

    @Test
    fun aFileThatIsNoBackupEndsInFailed() = runBlocking {
        val junk = File(context.cacheDir, "junk.json").apply { writeText("not json") }
        val state = mutableStateOf<MigrationState>(MigrationState.Initial)

        importChatHistoryFromUri(context, Uri.fromFile(junk), manager, state)

        assertTrue(state.value is MigrationState.Failed)
    }
}
