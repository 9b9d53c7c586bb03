/*
 * Checks the history drawer's display modes and card auto switch, folder renaming, swipe-to-edit,
 * the workspace opening overlay, and the classic settings bar's memory, summary, thinking and
 * memory-profile controls. Each test prepares data through the chat, card, memory or preference
 * stores, drives MainActivity, then polls those stores with waitForStore. Before launch, the
 * drawer settings store is cleared. Afterwards the input style is set back to agent, because
 * several tests switch to the classic bar. Names get a nanoTime suffix, since the stores keep data
 * from earlier tests.
 */
package com.ai.assistance.operit.ui.features.chat

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import com.ai.assistance.operit.data.db.ChatDatabase
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardMemoryProfileBindingMode
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.ui.common.uiPreferencesDataStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The history drawer's display mode and card auto switch, the workspace overlay, the classic manual memory update. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatDrawerModesAndOverlayTest : ChatFromStartTestBase() {
    /**
     * A getter, so each use fetches the CharacterCardManager instance.
     */
    private val cards get() = CharacterCardManager.getInstance(context)

    // The drawer settings' store outlives one test in this JVM: each test starts from the defaults.
    override fun beforeLaunch() = runBlocking { context.uiPreferencesDataStore.edit { it.clear() } }.let { }

    /** The classic tests leave the input style as later tests find it (the agent style). */
    override fun restoreSettings() {
        // Stored whether or not the test changed the style.
        runBlocking { UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "agent") }
    }

    /** How many memories of the active space hold [content] (the memory store outlives one test in this JVM). */
    private fun memoriesWith(content: String): Int {
        // Searching with "*" lists the active space's memories, and only exact content matches are
        // counted. Tests compare this count before and after an action, since older copies may
        // already exist.
        val space = runBlocking { UserPreferencesManager.getInstance(context).activeMemorySpaceIdFlow.first() }
        return runBlocking { MemoryRepository(context, space).searchMemories("*") }.count { it.content == content }
    }

    @Test
    fun historyDrawerGroupsByFolderAndAutoSwitchActivatesTheSelectedChatsCard() {
        val bob = "Bob${System.nanoTime() % 100_000}" // the chat and card stores outlive one test too
        val bobId = runBlocking {
            manager.createNewChat("$bob chat", characterCardName = bob)
            // The card's id is the block's result and becomes bobId.
            cards.createCharacterCard(CharacterCard(id = "", name = bob))
        }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        // The row described "<bob>, <bob>" is the chat grouped under its card's name, before
        // folder mode is turned on.
        waitFor(hasContentDescription("$bob, $bob"))
        // The Settings button inside the drawer, not any other node described as Settings.
        composeRule.onNode(hasContentDescription("Settings") and hasAnyAncestor(hasTestTag("chat_history_selector"))).performClick()
        composeRule.onNodeWithText("Auto switch character card").performClick()
        composeRule.onNodeWithText("By folder").performClick()
        // After switching to folder mode, the row grouped by card disappears.
        waitForGone(hasContentDescription("$bob, $bob"))

        // In folder mode the chat sits under Ungrouped. Opening it with auto switch on must make
        // Bob's card the active card.
        composeRule.onNodeWithContentDescription("$bob chat, Ungrouped").performClick()
        waitForStore { runBlocking { cards.activeCharacterCardIdFlow.first() } == bobId }
    }

    @Test
    fun renamingAFolderInFolderModeRenamesItsCardBoundChatsToo() {
        val folder = "Folder${System.nanoTime() % 100_000}" // the chat store outlives one test in this JVM
        // Two chats in one folder, one bound to a card and one not, so the rename must reach both.
        val chats = runBlocking { listOf(manager.createNewChat("Carded", group = folder, characterCardName = "Card$folder"), manager.createNewChat("Plain", group = folder)) }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        composeRule.onNode(hasContentDescription("Settings") and hasAnyAncestor(hasTestTag("chat_history_selector"))).performClick()
        composeRule.onNodeWithText("By folder").performClick()
        // The folder header may be below the composed rows, so the drawer list is scrolled to it
        // first.
        composeRule.onNode(hasScrollToIndexAction() and hasAnyAncestor(hasTestTag("chat_history_selector"))).performScrollToNode(hasContentDescription("$folder, $folder"))
        // A folder header is described as "<folder>, <folder>"; a long press opens its menu with
        // Rename group.
        composeRule.onNodeWithContentDescription("$folder, $folder").performTouchInput { longClick() }
        composeRule.onNodeWithContentDescription("Rename group").performClick()
        composeRule.onNodeWithTag("history_text_input").performTextClearance()
        composeRule.onNodeWithTag("history_text_input").performTextInput("$folder renamed")
        composeRule.onNodeWithText("Save").performClick()
        // Every chat of the folder must end up in the renamed group.
        waitForStore { chats.all { runBlocking { manager.getChatHistory(it.id) }?.group == "$folder renamed" } }
    }

    @Test
    fun openingTheWorkspaceShowsTheOpeningOverlayUntilTheWorkspaceIsOpen() {
        waitFor(hasTestTag("chat_input"))
        // A write transaction held elsewhere keeps the workspace binding (a chat store write) waiting.
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // This thread holds a write transaction until release is counted down, or for at most 30
        // s.
        thread {
            // The chat manager's own database: a backup test in this JVM may have replaced ChatDatabase's instance.
            val db = (ChatHistoryManager::class.java.getDeclaredField("database").apply { isAccessible = true }.get(manager) as ChatDatabase).writableDatabase
            // Opening a transaction on the writable SQLite database takes its write lock, so other
            // writes wait.
            db.beginTransaction()
            held.countDown()
            release.await(30, TimeUnit.SECONDS)
            db.endTransaction()
        }
        // The click is made only once the lock is held.
        held.await()
        composeRule.onNodeWithContentDescription("Workspace files").performClick()
        // While the binding write waits, the screen shows the opening overlay.
        waitFor(hasText("Workspace opening"))
        // Releasing the lock lets the write finish. The file browser then appears and the overlay
        // goes away.
        release.countDown()
        waitFor(hasTestTag("workspace_file_browser"))
        waitForGone(hasText("Workspace opening"))
    }

    @Test
    fun classicSettingsBarExplainsAndRunsTheManualMemoryUpdate() {
        runBlocking { UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "classic") }
        waitFor(hasContentDescription("Fullscreen input"))
        sendHelloAndWaitForTheTurn()
        // The count of memories holding this turn before the update, since earlier tests may have
        // stored the same text.
        val stored = memoriesWith("user: hello\n\nai: Echo: hello")

        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        // The Details icon inside the Manual memory update row opens an explanation, which Ok
        // closes.
        composeRule.onNode(hasContentDescription("Details") and hasAnyAncestor(hasText("Manual memory update"))).performClick()
        composeRule.onNodeWithText("Manual memory update desc").assertExists()
        composeRule.onNodeWithText("Ok").performClick()

        // The settings bar is opened again before the update item itself is clicked.
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        composeRule.onNodeWithText("Manual memory update").performClick()
        // The update must store one more memory holding the turn.
        waitForStore { memoriesWith("user: hello\n\nai: Echo: hello") > stored }
    }

    @Test
    fun manualSummaryInTheClassicSettingsBarInsertsASummaryOfTheChat() {
        runBlocking { UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "classic") }
        waitFor(hasContentDescription("Fullscreen input"))
        sendHelloAndWaitForTheTurn()
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        composeRule.onNodeWithText("Manual conversation summary").performClick()
        // The summary is stored as a message whose sender is "summary".
        waitForStore { runBlocking { manager.getChatHistory(manager.currentChatIdFlow.first()!!) }!!.messages.any { it.sender == "summary" } }
    }

    @Test
    fun thinkingQualitySliderInTheClassicSettingsBarStoresTheLevel() {
        val level = ApiPreferences.getInstance(context).thinkingQualityLevelFlow
        val target = if (runBlocking { level.first() } == 3) 1 else 3 // the store outlives one test in this JVM
        runBlocking { UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "classic") }
        waitFor(hasContentDescription("Fullscreen input"))
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        composeRule.onNodeWithText("Thinking settings").performClick()
        // Sets the slider's progress straight to the target level through its SetProgress action,
        // e.g. 3 in the store gives a target of 1.
        composeRule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(target.toFloat()) }
        waitForStore { runBlocking { level.first() } == target }
    }

    @Test
    fun modifyMemoryInAReplysMenuStoresTheReply() {
        sendHelloAndWaitForTheTurn()
        // Counted before the menu action, which must raise the count of memories holding the reply
        // alone.
        val stored = memoriesWith("ai: Echo: hello")
        composeRule.onNodeWithText("Echo: hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Modify memory").performClick()
        waitForStore { memoriesWith("ai: Echo: hello") > stored }
    }

    @Test
    fun swipingAChatToTheEndOpensItsTitleEditor() {
        val name = "Swiped${System.nanoTime() % 100_000}" // the chat store outlives one test in this JVM
        runBlocking { manager.createNewChat(name) }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        waitFor(hasTestTag("chat_history_selector"))
        // The list holds every chat of earlier tests in this JVM: the new one may be below the composed rows.
        composeRule.onNode(hasScrollToIndexAction() and hasAnyAncestor(hasTestTag("chat_history_selector"))).performScrollToNode(hasContentDescription("$name, Ungrouped"))
        composeRule.onNodeWithContentDescription("$name, Ungrouped").performTouchInput { swipeRight(startX = centerX) } // the row starts with its drag handle
        // The title editor opens holding the chat's current name.
        waitFor(hasTestTag("history_text_input") and hasText(name))
    }

    @Test
    fun classicMemorySelectorAsksBeforeLeavingTheActiveCardsOwnMemoryProfile() {
        val cardId = runBlocking {
            // A card with a FIXED memory profile binding, made active, and the classic bar
            // selected.
            cards.createCharacterCard(CharacterCard(id = "", name = "Keeper", memoryProfileBindingMode = CharacterCardMemoryProfileBindingMode.FIXED))
                .also { cards.setActiveCharacterCard(it); UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "classic") }
        }
        waitFor(hasContentDescription("Fullscreen input"))
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        // The Memory item inside the settings popup, not the drawer's entry.
        composeRule.onNode(hasText("Memory") and hasAnyAncestor(isPopup())).performClick()
        // The last clickable "Default" in the popup is the profile picked.
        composeRule.onAllNodes(hasText("Default") and hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
        composeRule.onNodeWithText("Character card memory switch confirm action").performClick()
        // Confirming the switch changes the card's binding mode to FOLLOW_GLOBAL in the card
        // store.
        waitForStore { runBlocking { cards.getCharacterCard(cardId) }.memoryProfileBindingMode == CharacterCardMemoryProfileBindingMode.FOLLOW_GLOBAL }
    }
}
