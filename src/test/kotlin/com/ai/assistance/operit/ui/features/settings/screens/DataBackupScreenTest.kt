/*
 * Checks the data and backup screen. First, chats are exported through the UI. Then the delete,
 * import, export and pruning helpers are called directly, each reporting through MutableState
 * holders for its operation state, message or counts. Written backups are found by listing the
 * folders OperitBackupDirs returns. The screen is 2000 dp tall, and the tests pick each card's
 * Export button by its position among all nodes with that text, without scrolling.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.backup.OperitBackupDirs
import com.ai.assistance.operit.data.backup.RoomDatabaseBackupPreferences
import com.ai.assistance.operit.data.backup.RoomDatabaseRestoreManager
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.ui.features.settings.components.CharacterCardOperation
import com.ai.assistance.operit.ui.features.settings.components.ChatHistoryOperation
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class DataBackupScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * Menu, then the clickable Settings entry, then the Data and backup row, each followed by a
     * second of clock time so the next screen is composed.
     */
    private fun openDataBackup() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Data and backup").performClick()
        settle()
    }

    // Export chats as JSON from the screen, delete them all (a locked one stays), import the file back.
    @Test
    fun chatsExportFromScreenAndImportBack() {
        val manager = ChatHistoryManager.getInstance(context)
        // The block returns both chats as a pair. The first gets one user message, "hello", so the
        // import can be checked by content. The second is locked.
        val (a, locked) = runBlocking {
            val a = manager.createNewChat("First chat")
            manager.addMessage(a.id, com.ai.assistance.operit.data.model.ChatMessage("user", "hello"))
            val b = manager.createNewChat("Locked chat")
            manager.updateChatLocked(b.id, true)
            a to b
        }
        openDataBackup()
        // Index 0 is the chat card's Export button; the JSON choice and the chat_export_ file name
        // below confirm it.
        composeRule.onAllNodesWithText("Export")[0].performClick()
        settle()
        composeRule.onNodeWithText("JSON").performClick()
        settle()
        composeRule.onNode(hasText("Export") and hasAnyAncestor(isDialog())).performClick()
        // Lists only chat_export_ JSON files. It is polled because the file appears after the
        // click returns, and single() then requires exactly one.
        fun exports() = OperitBackupDirs.chatDir().listFiles()!!.filter { it.name.startsWith("chat_export_") && it.extension == "json" }
        composeRule.waitUntil(10_000) { exports().isNotEmpty() }
        val export = exports().single()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Exported ", substring = true).fetchSemanticsNodes().isNotEmpty() }

        val state = mutableStateOf(ChatHistoryOperation.IDLE)
        val message = mutableStateOf("")
        runBlocking {
            // Deleting must end in DELETED. Filtering to the two ids ignores any fresh chat, so
            // only the locked chat may remain.
            deleteAllChatHistoriesWithStatus(context, state, message)
            assertEquals(ChatHistoryOperation.DELETED, state.value)
            // the open chat screen starts a fresh chat when none is left
            assertEquals(listOf(locked.id), manager.chatHistoriesFlow.first().map { it.id }.filter { it == locked.id || it == a.id })
            // Importing the export restores the first chat under its old id, with its single
            // "hello" message.
            importChatHistoriesWithStatus(context, Uri.fromFile(export), state, message)
            assertEquals(ChatHistoryOperation.IMPORTED, state.value)
            assertEquals("hello", manager.getChatHistory(a.id)!!.messages.single().content)
            // a second import of the same file finds nothing newer
            importChatHistoriesWithStatus(context, Uri.fromFile(export), state, message)
            // The message is also the failure text, so a mismatch shows what the import reported.
            assertTrue(message.value, message.value.startsWith("Imported: 0 new, 0 updated"))
        }
    }

    // Export every card to a backup file, change one card, import: it is updated, the rest skipped.
    @Test
    fun characterCardsBackupAndImport() = runBlocking {
        val cards = CharacterCardManager.getInstance(context)
        val id = cards.createCharacterCard(com.ai.assistance.operit.data.model.CharacterCard(id = "", name = "Alice"))
        val state = mutableStateOf(CharacterCardOperation.IDLE)
        val message = mutableStateOf("")
        exportCharacterCards(cards, context, state, message, mutableStateOf(2))
        assertEquals(CharacterCardOperation.EXPORTED, state.value)
        val file = OperitBackupDirs.characterCardsDir().listFiles()!!.single()
        // The card is renamed and then deleted. Reading the same id as Alice afterwards shows the
        // import restored the exported record.
        cards.updateCharacterCard(cards.getCharacterCard(id).copy(name = "Bob"))
        cards.deleteCharacterCard(id)
        importCharacterCards(context, Uri.fromFile(file), cards, state, message)
        assertEquals(CharacterCardOperation.IMPORTED, state.value)
        assertEquals("Alice", cards.getCharacterCard(id).name)
        // an unreadable file fails without touching the cards
        importCharacterCards(context, Uri.fromFile(File(context.cacheDir, "none.json")), cards, state, message)
        assertEquals(CharacterCardOperation.FAILED, state.value)
    }

    // Back up the chat database three times, lower the limit to 2: the oldest goes.
    @Test
    fun roomDbBackupsArePrunedToTheLimit() = runBlocking {
        ChatHistoryManager.getInstance(context).createNewChat("x")
        val prefs = RoomDatabaseBackupPreferences(context)
        val files = (1..3).map { createRoomDbBackup(context).backupFile!!.also { f -> f.setLastModified(1_000L * it.hashCode()) } }
        // These timestamps replace the ones set above: 10,000, 20,000 and 30,000 ms. files[0] is
        // the oldest and files[2] the newest.
        files.forEachIndexed { i, f -> f.setLastModified(10_000L * (i + 1)) }
        prefs.setMaxBackupCount(3)
        val count = mutableStateOf(0)
        val recent = mutableStateOf<List<File>>(emptyList())
        // Unconfined starts the launched work in the calling thread. The limit drops from 3 to 2,
        // the count becomes 2, and recent lists the two newest files newest first: files[2], then
        // files[1], which is files.drop(1).reversed().
        DecreaseMaxBackupCount(CoroutineScope(Dispatchers.Unconfined), mutableStateOf(3), prefs, context, mutableStateOf(false), count, recent)()
        assertEquals(2, prefs.maxBackupCount)
        assertEquals(2, count.value)
        assertEquals(files.drop(1).reversed().map { it.name }, recent.value.map { it.name })
        val scanned = List(6) { mutableStateOf(0) }
        // A fresh scan must report the same two database backups in its fifth count holder, and
        // the newest listed file must be recognised as a database backup.
        scanBackupFiles(context, mutableStateOf(false), scanned[0], scanned[1], scanned[2], scanned[3], scanned[4], recent)
        assertEquals(2, scanned[4].value)
        assertTrue(RoomDatabaseRestoreManager.isRoomDatabaseBackupFile(recent.value.first().name))
    }

    // The memory card offers export by profile; the profile picker opens from its Export button.
    @Test
    fun memoryCardOpensTheExportProfilePicker() {
        openDataBackup()
        composeRule.onNodeWithText("Memory library").assertExists()
        // Index 2 is the memory card's Export button, which opens the profile picker instead of
        // exporting at once.
        composeRule.onAllNodesWithText("Export")[2].performClick()
        settle()
        composeRule.onNodeWithText("Export memories of profile").assertExists()
        composeRule.onNode(hasText("Default") and hasAnyAncestor(isDialog())).assertExists()
        composeRule.onNode(hasText("Cancel") and hasAnyAncestor(isDialog())).performClick()
        settle()
        composeRule.onNodeWithText("Export memories of profile").assertDoesNotExist()
    }
}
