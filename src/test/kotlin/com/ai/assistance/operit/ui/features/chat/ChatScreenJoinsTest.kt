/*
 * Drives chat screen features through MainActivity, where the server answers each message with
 * "Echo: " plus its text. Each test acts through the Compose rule and then polls the stored chat
 * with waitForStore, because saving runs on view-model coroutines and can finish after the screen
 * already shows the result. Most tests start with sendHelloAndWaitForTheTurn, so the chat holds
 * "hello" and its fully saved reply before the feature under test is touched.
 */
package com.ai.assistance.operit.ui.features.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.MemoryRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Chat screen pieces, from MainActivity against the stand-in model server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatScreenJoinsTest : ChatFromStartTestBase() {
    @Test
    fun agentInputSettingsOpenAndManualMemoryUpdateStoresTheChat() {
        // The memory update reads the stored turn, so the turn must be saved in full, token counts
        // included, before the update starts.
        sendHelloAndWaitForTheTurn()
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        composeRule.onNodeWithText("Manual memory update").performClick()

        // The update writes into the active memory space, so the repository below is opened on
        // that space's id.
        val space = runBlocking { UserPreferencesManager.getInstance(context).activeMemorySpaceIdFlow.first() }
        // This is a lambda, so each poll of waitForStore runs the search again instead of reusing
        // one result.
        val memories = { runBlocking { MemoryRepository(context, space).searchMemories("*") } }
        // The stored memory joins both sides of the turn: "hello" and "Echo: hello" become "user:
        // hello\n\nai: Echo: hello".
        waitForStore { memories().any { it.content == "user: hello\n\nai: Echo: hello" } }
    }

    @Test
    fun anOverLongChatAsksBeforeSendingInTheAgentStyle() {
        // A third count of 100,000,000 makes the chat count as over-long, so the next send asks
        // for confirmation instead of going straight out.
        runBlocking { manager.updateChatTokenCounts(currentChatId(), 0, 0, 100_000_000) }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithTag("chat_input").performTextInput("hi")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        // No reply comes until "Continue send" is confirmed in the prompt.
        composeRule.onNodeWithText("Continue send").performClick()
        waitFor(hasText("Echo: hi"))
    }

    @Test
    fun aiReplyIsEditedInPlaceAndABranchKeepsTheMessagesUpToTheChosenOne() {
        sendHelloAndWaitForTheTurn()
        val chatId = currentChatId()
        // Index 0 is the user's "hello" and index 1 is the reply. Its timestamp is kept to compare
        // after the edit.
        val reply = currentChat().messages[1]

        composeRule.onNodeWithText("Echo: hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Edit and resend").performClick()
        // The bubble and the edit field both show "Echo: hello". hasSetTextAction picks the
        // editable field only.
        composeRule.onNode(hasSetTextAction() and hasText("Echo: hello")).performTextReplacement("Edited reply")
        composeRule.onNodeWithText("Save").performClick()
        waitFor(hasText("Edited reply"))
        waitForStore { currentChat().messages.map { it.content } == listOf("hello", "Edited reply") }
        // An edit in place keeps the reply's original timestamp and does not add a new message.
        assertEquals(reply.timestamp, currentChat().messages[1].timestamp)

        composeRule.onNodeWithText("hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Create branch").performClick()
        waitForStore { currentChatId() != chatId && currentChat().messages.isNotEmpty() } // the branch is current before its messages are in
        // The branch records the chat it came from as its parent.
        assertEquals(chatId, currentChat().parentChatId)
        // Branching at the first message keeps only that message, so the reply is left out.
        assertEquals(listOf("hello"), currentChat().messages.map { it.content })
    }

    @Test
    fun scrollingUpStopsTheAutoScrollUntilTheScrollToLatestChipIsTapped() {
        waitFor(hasTestTag("chat_input"))
        // Sixty lines make the message taller than the 891dp screen, so the chat area has room to
        // scroll.
        composeRule.onNodeWithTag("chat_input").performTextInput((1..60).joinToString("\n") { "line $it" })
        composeRule.onNodeWithContentDescription("Send message").performClick()
        // Two messages plus a nonzero output count mean the reply is stored in full and the list
        // has settled at the end.
        waitForStore { currentChat().let { it.messages.size == 2 && it.outputTokens > 0 } }
        composeRule.onNodeWithContentDescription("Scroll to latest").assertDoesNotExist()

        // Swiping down moves the list up toward earlier messages and away from the end.
        composeRule.onNodeWithTag("chat_area").performTouchInput { swipeDown() }
        composeRule.onNodeWithTag("chat_scroll_navigator").assertExists()
        // The navigator shows while the user scrolls and hides once 1.5 seconds pass on the test
        // clock.
        composeRule.mainClock.advanceTimeBy(1_500)
        composeRule.onNodeWithTag("chat_scroll_navigator").assertDoesNotExist()

        // The chat area is at the end when its vertical scroll value has reached the range's
        // maximum.
        val atTheEnd = {
            composeRule.onNodeWithTag("chat_area").fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange]
                .let { it.value() >= it.maxValue() }
        }
        assertFalse(atTheEnd())
        composeRule.onNodeWithContentDescription("Scroll to latest").performClick()
        composeRule.waitUntil(10_000) { atTheEnd() }
    }

    @Test
    fun readingAMessageAloudShowsPauseResumeAndStop() {
        VoiceServiceFactory.resetInstance() // an earlier test's engine belongs to its own application
        sendHelloAndWaitForTheTurn()
        composeRule.onNodeWithText("Echo: hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Read message").performClick()

        composeRule.onNodeWithContentDescription("Pause reading").performClick()
        // Resume swaps the control back to "Pause reading", so reading is running again.
        composeRule.onNodeWithContentDescription("Resume reading").performClick()
        composeRule.onNodeWithContentDescription("Pause reading").assertExists()
        composeRule.onNodeWithContentDescription("Stop reading").performClick()
        composeRule.waitForIdle()
        composeRule.onNodeWithContentDescription("Pause reading").assertDoesNotExist()
    }

    @Test
    fun starInTheMessageLocatorIsStoredWithTheMessage() {
        sendHelloAndWaitForTheTurn()
        composeRule.onNodeWithContentDescription("Message locator").performClick()
        // The locator lists one "Favourite" per message. Index 1 is the reply, so only the second
        // message should become favourite.
        composeRule.onAllNodesWithContentDescription("Favourite")[1].performClick()
        waitForStore { currentChat().messages.map { it.isFavorite } == listOf(false, true) }
    }
}
