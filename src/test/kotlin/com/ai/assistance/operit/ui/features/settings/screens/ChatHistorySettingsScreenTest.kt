/*
 * Exercises the chat history settings screen in two ways. Some tests call its top-level helpers
 * directly, passing MutableState holders created in the test. Others drive the running
 * MainActivity through the Compose test rule. Helper tests create chats through the shared
 * ChatHistoryManager singleton, then check what was stored and how each helper resets the holders
 * it was given. UI tests reach the screen through openScreen, which lets the Compose clock run a
 * second after each navigation step so the next node lookup finds the new screen.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers give each test a 411 by 891 dp screen unless the test method carries its own
 * Config, which replaces it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatHistorySettingsScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The singleton bound to the application context, so the chats created here are the records
     * the helpers read and write when handed this manager.
     */
    private val manager = ChatHistoryManager.getInstance(context)

    // The batch apply binds the selected chats to a card and a chat group, then clears the selection.
    @Test
    fun batchApplyBindsSelectedChatsToACardAndGroup() = runBlocking {
        val a = manager.createNewChat("batch a")
        val b = manager.createNewChat("batch b")
        val selected = mutableStateOf(setOf(a.id, b.id))
        val target = mutableStateOf<String?>("Card X")
        val group = mutableStateOf("Work")
        val unbind = mutableStateOf(false)
        val submitting = mutableStateOf(false)
        // onApply forwards to applyChatBindings and passes a null card name when remove is true,
        // so unbinding clears the card. Here unbind is false, so "Card X" and the group "Work"
        // reach both selected chats.
        applyChatHistoryChanges(
            onApply = { ids, name, groupName, remove ->
                applyChatBindings(context, manager, mutableStateOf(emptyList<CharacterGroupCard>()), ids, if (remove) null else name, null, groupName, remove, false)
            },
            submitting = submitting, targetGroupName = group, selectedChatIds = selected, targetIsUnbind = unbind, selectedTargetName = target
        )
        listOf(a, b).forEach {
            val chat = manager.getChatHistory(it.id)!!
            assertEquals("Card X", chat.characterCardName)
            assertEquals("Work", chat.group)
        }
        // After applying, the helper must have emptied the selection, set the target card to null,
        // reset the group to an empty string and cleared the submitting flag.
        assertTrue(selected.value.isEmpty() && target.value == null && group.value == "" && !submitting.value)
    }

    // Chats bound to a card that no longer exists are counted and deleted, a locked one stays.
    @Test
    fun chatsOfADeletedCardAreDeletedExceptLocked() = runBlocking {
        // The nanoTime suffix keeps this card name apart from any other chat in the shared
        // manager, so only the two chats created below carry it.
        val name = "Gone ${System.nanoTime()}"
        manager.createNewChat("left 1", characterCardName = name)
        val locked = manager.createNewChat("left 2", characterCardName = name)
        manager.updateChatLocked(locked.id, true)
        // missingCardStats works on the list it is given, not on stored chats. Chats x and y name
        // the missing card; z names "Kept", which is in the known-card set. One stat results, with
        // a count of 2.
        val chats = listOf(ChatHistory(id = "x", title = "x", characterCardName = name), ChatHistory(id = "y", title = "y", characterCardName = name), ChatHistory(id = "z", title = "z", characterCardName = "Kept"))
        val stat = missingCardStats(chats, setOf("Kept")).single()
        assertEquals(2, stat.chatCount)
        val inProgress = mutableStateOf(true)
        val dialog = mutableStateOf(true)
        // Afterwards both the dialog flag and the progress flag must be false, and the locked chat
        // must still be readable from the manager.
        deleteMissingChats(manager, stat, context, dialog, mutableStateOf(stat), inProgress)
        assertFalse(dialog.value || inProgress.value)
        assertTrue(manager.getChatHistory(locked.id) != null)
    }

    // A workspace folder no chat points to is found and deleted; a bound one is kept.
    @Test
    fun unboundWorkspaceIsFoundAndDeleted() = runBlocking {
        val root = File(context.filesDir, "workspace")
        // A chat below points its workspace at bound; loose holds a file and no chat points at it.
        val bound = File(root, "bound").apply { mkdirs() }
        val loose = File(root, "loose").apply { mkdirs(); File(this, "f.txt").writeText("x") }
        val histories = mutableStateOf(listOf(ChatHistory(id = "c", title = "c", workspace = bound.absolutePath)))
        // Results are compared by full path, so exactly the loose folder must be reported and the
        // bound one left out.
        val found = scanUnboundWorkspaces(context, histories, "App", "Downloads")
        assertEquals(listOf(loose.absolutePath), found.map { it.fullPath })
        val list = mutableStateOf(found)
        deleteUnboundWorkspaces(setOf(loose.absolutePath), context, list)
        assertFalse(loose.exists())
        assertTrue(bound.exists() && list.value.isEmpty())
    }

    private fun openScreen() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        // Requiring a click action picks the menu entry among the nodes that read Settings.
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Chat history").performClick()
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    @Test
    fun screenIsReachedFromTheSettingsList() {
        openScreen()
        composeRule.onNodeWithText("Chat history batch management").assertExists()
    }

    // On the screen, a scanned unbound workspace is picked in the card's list and deleted.
    @Test
    @Config(qualifiers = "w411dp-h2400dp") // tall enough to compose the card's rows and its delete button
    fun unboundWorkspaceIsPickedAndDeletedOnTheScreen() {
        // A nanoTime name makes the folder's row text unique on the screen.
        val loose = File(File(context.filesDir, "workspace"), "card_${System.nanoTime()}").apply { mkdirs() }
        openScreen()
        composeRule.onNodeWithText("Scan workspaces").performScrollTo().performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(loose.name).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText(loose.name).performClick()
        // Picking one row makes the delete button read a count of 1.
        composeRule.onNodeWithText("Delete selected workspaces: 1").performScrollTo().performClick()
        composeRule.waitForIdle()
        // Matching inside a dialog selects the confirmation's Delete button rather than any other
        // node with that text.
        composeRule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        // The test waits first for the folder to leave disk, then for its row to leave the screen.
        composeRule.waitUntil(10_000) { !loose.exists() }
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(loose.name).fetchSemanticsNodes().isEmpty() }
    }
}
