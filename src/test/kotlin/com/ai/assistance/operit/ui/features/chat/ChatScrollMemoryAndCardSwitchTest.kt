/*
 * Checks four chat behaviors: a new send scrolls to its reply even when the list is scrolled up,
 * the input settings' memory selector switches the active memory space, a card switch in an empty
 * new chat replaces its opening statement, and non-ASCII text round-trips through the server.
 * beforeLaunch saves the stored input style and memory space, then forces the agent input style.
 * restoreSettings cancels the extra core's scope, resets the active card and writes the saved
 * values back.
 */
package com.ai.assistance.operit.ui.features.chat

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.services.ChatServiceCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A send scrolls to the end, the memory selector lists memory spaces, a card switch in a new chat, non-ASCII text. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatScrollMemoryAndCardSwitchTest : ChatFromStartTestBase() {
    /**
     * Both getters fetch the shared instances each time they are read.
     */
    private val cards get() = CharacterCardManager.getInstance(context)
    private val preferences get() = UserPreferencesManager.getInstance(context)
    /**
     * The scope is for the second ChatServiceCore. SupervisorJob keeps one failed child from
     * cancelling the others, and restoreSettings cancels the whole scope.
     */
    private val otherCoreScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The defaults here are replaced by the stored values in beforeLaunch before anything changes
     * them.
     */
    private var inputStyle = "agent"
    private var memorySpace = "default"

    /**
     * This runs before MainActivity starts, so the screen opens already in the agent input style.
     */
    override fun beforeLaunch() = runBlocking {
        inputStyle = preferences.inputStyle.first()
        memorySpace = preferences.activeMemorySpaceIdFlow.first()
        preferences.saveThemeSettings(inputStyle = "agent")
    }

    override fun restoreSettings() {
        // The second core stops first, so it cannot act on the card and preference writes that
        // follow.
        otherCoreScope.cancel()
        runBlocking {
            cards.setActiveCharacterCard(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID)
            preferences.saveThemeSettings(inputStyle = inputStyle)
            preferences.setActiveMemorySpace(memorySpace)
        }
    }

    @Test
    fun sendingWhileScrolledUpScrollsToTheReply() {
        send((1..60).joinToString("\n") { "line $it" })
        waitForStore { currentChat().let { it.messages.size == 2 && it.outputTokens > 0 } }
        composeRule.onNodeWithTag("chat_area").performTouchInput { swipeDown() }
        // The chip only appears when the list is away from its end, which confirms the swipe
        // scrolled up.
        composeRule.onNodeWithContentDescription("Scroll to latest").assertExists()

        send("second")
        // runCatching turns a failed display assertion into false, so waitUntil keeps polling
        // until the new reply has been scrolled into view.
        composeRule.waitUntil(15_000) { runCatching { composeRule.onNodeWithText("Echo: second").assertIsDisplayed() }.isSuccess }
    }

    // The classic bar's selector reads the same list.
    @Test
    fun theMemorySelectorOffersAMemorySpaceAndMakesItActive() {
        // The varying suffix keeps the name from matching another space, so onNodeWithText finds a
        // single node.
        val name = "Trip notes ${System.nanoTime() % 100_000}"
        val id = runBlocking { preferences.createMemorySpace(name) }
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        // The label holds more than "Memory: ", which is why a substring match is used.
        // hasClickAction picks the clickable selector over plain text.
        composeRule.onNode(hasText("Memory: ", substring = true) and hasClickAction()).performClick()
        composeRule.onNodeWithText(name).performClick()
        waitForStore { runBlocking { preferences.activeMemorySpaceIdFlow.first() } == id }
    }

    @Test
    fun switchingTheCardInAnEmptyNewChatShowsAndSendsTheNewOpeningStatement() {
        val tag = System.nanoTime() % 100_000
        val (first, second) = listOf("Ahoy from the first card $tag", "Hello from the second card $tag")
        val secondId = runBlocking {
            // Each new card is created with an empty id, and the id it returns is the one used.
            // The first card becomes active before the new chat is made.
            cards.setActiveCharacterCard(cards.createCharacterCard(CharacterCard(id = "", name = "First $tag", openingStatement = first)))
            cards.createCharacterCard(CharacterCard(id = "", name = "Second $tag", openingStatement = second))
        }
        val before = currentChatId()
        composeRule.onNodeWithContentDescription("New chat").performClick()
        // The new chat starts with the first card's opening statement as its only message.
        waitForStore { currentChatId() != before && currentChat().messages.map { it.content } == listOf(first) }
        val chatId = currentChatId()
        waitFor(hasText(first))

        // Another chat service core (as the floating window's or the service's) takes the switch
        // first: the screen's core then finds the store already holding the new statement.
        val otherCore = ChatServiceCore(context, otherCoreScope)
        runBlocking {
            cards.setActiveCharacterCard(secondId)
            // The second core syncs the statement for this chat, which holds no user message yet.
            otherCore.chatHistoryDelegate.syncOpeningStatementIfNoUserMessage(chatId)
        }
        waitFor(hasText(second))
        // The old statement is replaced, not joined by the new one.
        composeRule.onNodeWithText(first).assertDoesNotExist()

        send("next")
        waitFor(hasText("Echo: next"))
        // From the last request, only assistant messages are kept. This shows the model saw only
        // the second statement as earlier assistant text.
        val history = synchronized(server.seenRequests) { server.seenRequests.last() }["messages"]!!.jsonArray
            .map { it.jsonObject }.filter { it["role"]?.jsonPrimitive?.contentOrNull == "assistant" }
            .map { it["content"]!!.jsonPrimitive.content }
        assertEquals(listOf(second), history)
    }

    // The stand-in model server reads the body as bytes
    @Test
    fun aMessageWithNonAsciiTextGetsItsReply() {
        // "ü" and "ö" take two bytes each in UTF-8. The echo only matches if the server decodes
        // them intact.
        send("Grüße aus Köln")
        waitFor(hasText("Echo: Grüße aus Köln"))
    }
}
