/*
 * Exercises the chat-management tools through AIToolHandler.executeTool against a local
 * StandInChatServer. Before each test the server's endpoint is written into the default model
 * config. One test walks a chat through its whole life: start the chat service, create, rename,
 * find, send, read back by range and limit, list, check status, delete. The other test calls
 * call_chat_model directly. tearDown stops the chat service first, then the server.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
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
class ChatManagerToolsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)
    private val server = StandInChatServer()

    /**
     * Each call blocks the test thread and fails with a timeout after 60 s rather than hanging.
     */
    private fun call(name: String, vararg params: Pair<String, String>) =
            runBlocking { withTimeout(60_000) { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) } }

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
        }
    }

    @After
    fun tearDown() {
        call("stop_chat_service")
        server.stop()
    }

    @Test
    fun chatsAreCreatedRenamedFilledReadAndDeleted() {
        assertTrue(call("start_chat_service").success)
        // The new chat's id is taken as the last space-separated word of the create result.
        val chatId = call("create_new_chat").result.toString().substringAfterLast(' ')
        assertTrue(call("update_chat_title", "chat_id" to chatId, "title" to "Tool chat zq").success)
        // The query "chat ZQ" differs in case from the title "Tool chat zq" and still finds the
        // chat.
        assertTrue(call("find_chat", "query" to "chat ZQ").result.toString().contains(chatId))

        val reply = call("send_message_to_ai", "chat_id" to chatId, "message" to "hello tools")
        // The server answers with "Echo: " followed by the message.
        assertEquals("Echo: hello tools", reply.result.toString())
        // The exchange is stored in the app's chat store, readable by range.
        val messages = runBlocking { ChatHistoryManager.getInstance(context).getChatHistory(chatId) }!!.messages
        assertEquals(listOf("user", "ai"), messages.map { it.sender })
        // Messages are indexed from 0 (user) and 1 (ai). Range 1 to 2 returns only [1], so the end
        // index is exclusive. Range 1 to 5 fails, so the end may not exceed the message count of
        // 2.
        assertEquals("[1] ai: Echo: hello tools", call("get_chat_messages_range", "chat_id" to chatId, "start_index" to "1", "end_index" to "2").result.toString())
        assertFalse(call("get_chat_messages_range", "chat_id" to chatId, "start_index" to "1", "end_index" to "5").success)
        // limit 1 gives the latest message, in the same "[index] sender: text" form.
        assertEquals("[1] ai: Echo: hello tools", call("get_chat_messages", "chat_id" to chatId, "limit" to "1").result.toString())
        // Sorted by messageCount, the new chat with its two messages comes first, and its line
        // starts with its id.
        assertTrue(call("list_chats", "sort_by" to "messageCount").result.toString().lines().first().startsWith(chatId))
        assertTrue(call("agent_status").result.toString().contains("Current chat: $chatId"))

        assertTrue(call("delete_chat", "chat_id" to chatId).success)
        // Once deleted, the chat can no longer be switched to.
        assertFalse(call("switch_chat", "chat_id" to chatId).success)
    }

    @Test
    fun callChatModelReturnsTheReplyAsTurns() {
        // The stored history calls the reply sender "ai", but the turns here use the kind
        // "assistant".
        val result = call("call_chat_model", "message" to "ping").result as ChatCallResultData
        assertEquals("Echo: ping", result.text)
        assertEquals(listOf("user", "assistant"), result.turns.map { it.kind })
        // Without a message the call fails.
        assertFalse(call("call_chat_model").success)
    }
}
