/*
 * Runs `ChatServiceCore` end to end against `StandInChatServer`. Each test writes a model config,
 * builds a fresh core on the shared scope, waits for the core's config flows to show the new
 * values, sends a turn, and reads the saved chat from `ChatHistoryManager`. The tests cover
 * storing the reply and token counts, tool calls with tools on and off, HTTP errors, manual and
 * count-triggered summaries, and toasts for failed turns. All cores share one scope and one chat
 * store, so `tearDown` cancels and joins the scope before stopping the server.
 */
package com.ai.assistance.operit.services

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ChatHistory
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.services.core.MessageCoordinationDelegate
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatServiceCoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    /**
     * One scope is shared by every core a test builds. `SupervisorJob` keeps one failed child from
     * cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        // The cores' coroutines end before the next test starts (they share the chat store with it).
        runBlocking { scope.coroutineContext[Job]!!.cancelAndJoin() }
        server.stop()
    }

    /**
     * Writes the config and the tools flag, builds a core, waits until both flows show the new
     * values, sends one message in a new chat, and returns the stored messages. It also keeps the
     * whole chat in `lastChat` for token checks.
     */
    private fun send(endpoint: String, text: String, toolsOn: Boolean = true): List<ChatMessage> = runBlocking {
        ModelConfigManager(context).updateModelConfig(
            ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", endpoint, "stand-in-model"
        )
        ApiPreferences.getInstance(context).saveEnableTools(toolsOn)
        val core = ChatServiceCore(context, scope)
        // Without this wait, the first turn could run with the tools setting saved by an earlier
        // test.
        withTimeout(10_000) { core.apiConfigDelegate.enableTools.first { it == toolsOn } }
        withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.modelName == "stand-in-model" } }
        val chatId = core.createNewChat()
        core.updateUserMessage(text)
        withTimeout(30_000) { core.sendUserMessage()!!.join() }
        ChatHistoryManager.getInstance(context).getChatHistory(chatId)!!.also { lastChat = it }.messages
    }

    /**
     * Set only by `send`, so it is read only after a `send` call.
     */
    private var lastChat: ChatHistory? = null

    @Test
    fun sentMessageReachesTheModelServerAndItsStreamedReplyIsStored() {
        val messages = send(server.endpoint, "hello there, model")

        // The sender values are "user" for the prompt and "ai" for the reply.
        assertEquals(listOf("user", "ai"), messages.map { it.sender })
        assertEquals("hello there, model", messages[0].content)
        assertEquals("Echo: hello there, model", messages[1].content)
        assertEquals("stand-in-model", messages[1].modelName)
        // The config's API key reaches the server as a Bearer token.
        assertEquals("Bearer test-key", server.seenAuthorizations.last())
        // Token counts of the turn are stored with the chat (estimated: the server sends no usage).
        assertEquals(5, lastChat!!.inputTokens)
        assertEquals(6, lastChat!!.outputTokens)
        // 11 is the sum of the 5 input and 6 output tokens.
        assertEquals(11, lastChat!!.currentWindowSize)
    }

    @Test
    fun toolCallInTheReplyRunsThroughTheToolHandlerAndItsResultGoesBackToTheModel() {
        val reply = send(server.endpoint, "call tool sleep with duration_ms=5").last().content

        // The stored reply holds the tool call, then its result, then the model's follow-up text.
        assertTrue(reply, reply.contains("<tool name=\"sleep\"><param name=\"duration_ms\">5</param></tool>"))
        assertTrue(reply, reply.contains("<tool_result name=\"sleep\" status=\"success\"><content>Slept for 5ms</content></tool_result>"))
        assertTrue(reply, reply.trimEnd().endsWith("Tool result: Slept for 5ms"))
    }

    @Test
    fun withToolsTurnedOffAToolCallIsNotRun() {
        val reply = send(server.endpoint, "call tool sleep with duration_ms=5", toolsOn = false).last().content

        // With tools off, neither the tool markup nor the tool's result appears in the reply.
        assertTrue(reply, !reply.contains("<tool") && !reply.contains("Slept"))
    }

    @Test
    fun failedRequestEndsTheTurnWithTheErrorInTheStoredReply() {
        val messages = send("http://127.0.0.1:${server.port}/wrong/path", "hi")

        assertEquals("user", messages[0].sender)
        assertTrue(messages[1].content, messages[1].content.contains("Error: API request failed: HTTP 404"))
    }

    private suspend fun coreOn(endpoint: String): ChatServiceCore {
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", endpoint, "stand-in-model")
        val core = ChatServiceCore(context, scope)
        withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.apiEndpoint == endpoint } }
        return core
    }

    /**
     * Assumes the chat exists; a missing chat fails with a null-pointer error.
     */
    private suspend fun chat(id: String): ChatHistory = ChatHistoryManager.getInstance(context).getChatHistory(id)!!

    @Test
    fun summaryIsPutAfterTheMessagesWithItsTokenCountsAndStandsInForThemInTheNextRequest() = runBlocking {
        val core = coreOn(server.endpoint)
        val chatId = core.createNewChat()
        core.updateUserMessage("my name is Ada")
        withTimeout(30_000) { core.sendUserMessage()!!.join() }

        // `summarizeHistory` returns a nullable job; here one is expected because the chat has a
        // turn to summarize.
        withTimeout(30_000) { core.messageCoordinationDelegate.summarizeHistory()!!.join() }

        val messages = chat(chatId).messages
        assertEquals(listOf("user", "ai", "summary"), messages.map { it.sender })
        assertTrue(messages[2].content, messages[2].content.startsWith("Echo: Summarize the conversation"))
        // The counts stored are the summary call's, the window is what remains after the summary.
        val window = MessageCoordinationDelegate.estimateTokens(listOf(messages[2]))
        // The window size is updated asynchronously, so this polls every 20 ms until it equals the
        // estimate for the summary message alone.
        withTimeout(10_000) { while (chat(chatId).currentWindowSize != window) delay(20) }
        assertTrue(chat(chatId).inputTokens > 0 && chat(chatId).outputTokens > 0)

        core.updateUserMessage("what is my name?")
        withTimeout(30_000) { core.sendUserMessage()!!.join() }
        // The last request the core sent must carry the summary in place of the earlier user text.
        val sent = server.seenRequests.last().toString()
        assertTrue(sent, sent.contains("Summary of the earlier conversation"))
        assertFalse(sent, sent.contains("my name is Ada"))
    }

    // With summaries by message count on, a turn that passes the count since the last summary starts one.
    @Test
    fun aTurnPastTheMessageCountThresholdIsSummarized() = runBlocking {
        // Turns on summaries by message count, which the flow check below waits for. The other
        // values are written back at the end of the test.
        ModelConfigManager(context).updateSummarySettings(ModelConfigManager.DEFAULT_CONFIG_ID, true, 1000f, true, 2)
        val core = coreOn(server.endpoint)
        withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.enableSummaryByMessageCount == true } }
        val chatId = core.createNewChat()
        core.updateUserMessage("hello")
        withTimeout(30_000) { core.sendUserMessage()!!.join() }
        // The summary starts after the turn finishes, so this polls for it rather than checking
        // once.
        withTimeout(30_000) { while (chat(chatId).messages.none { it.sender == "summary" }) delay(50) }
        // Writes the settings back so later tests, which share the config store, do not run with
        // count-based summaries on.
        ModelConfigManager(context).updateSummarySettings(ModelConfigManager.DEFAULT_CONFIG_ID, true, 0.7f, false, 16)
        // Ends the block with Unit so the test method returns Unit, as JUnit requires of a test
        // method.
        Unit
    }

    @Test
    fun aFailedTurnShowsItsErrorAsAToastAndNothingToSummarizeIsSaid() = runBlocking {
        // Nothing listens on port 1, so every request from this core fails to connect.
        val core = coreOn("http://localhost:1/v1/chat/completions")
        core.createNewChat()
        val toasts = mutableListOf<String>()
        // `UNDISPATCHED` subscribes before this line returns, so the first toast cannot be emitted
        // before collection starts.
        val collecting = async(start = CoroutineStart.UNDISPATCHED) { core.uiStateDelegate.toastEvent.collect { toasts += it } }

        // The chat is new and empty, so summarizing it gives the "Nothing to summarize" toast.
        withTimeout(10_000) { core.messageCoordinationDelegate.summarizeHistory()!!.join() }
        core.updateUserMessage("hello")
        withTimeout(30_000) { core.sendUserMessage()!!.join() }
        // Waits for both toasts: the summary notice and the failed turn's error.
        withTimeout(10_000) { while (toasts.size < 2) delay(20) }
        // Stops the endless collector; otherwise `runBlocking` would wait on it forever.
        collecting.cancel()

        assertEquals("Nothing to summarize", toasts[0])
        assertTrue(toasts[1], toasts[1].isNotBlank())
        // The failed turn also leaves its error in the last stored message.
        assertTrue(chat(core.currentChatId.value!!).messages.last().content.contains("Error:"))
    }
}
