/*
 * Sends a message with a two-message history through EnhancedAIService to a local
 * StandInChatServer, then reads the last recorded request body. The earlier AI reply, stored with
 * a trailing status tag, must reach the model as plain "Hi there".
 */
package com.ai.assistance.operit.api.chat

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusTagsInHistoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()

    @Before fun setUp() { server.start() }
    @After fun tearDown() { server.stop() }

    // The AI's earlier replies go back to the model without their status tags.
    @Test
    fun earlierRepliesReachTheModelWithoutStatusTags() = runBlocking {
        // The default config is pointed at the local server so the request is recorded there.
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "k", server.endpoint, "stand-in-model")
        val history = listOf(
            ChatMessage(sender = "user", content = "hello"),
            ChatMessage(sender = "ai", content = "Hi there<status type=\"complete\"></status>")
        )
        EnhancedAIService(context).sendMessage("again", history, enableTools = false).collect { }
        // Each recorded request is a parsed JSON body. Its "messages" array lists the chat sent to
        // the model.
        val sent = server.seenRequests.last()["messages"]!!.jsonArray.map { it.jsonObject }
        // The assertion expects the history message from sender "ai" to be sent with role
        // "assistant".
        val reply = sent.first { it["role"]!!.jsonPrimitive.content == "assistant" }
        assertEquals("Hi there", reply["content"]!!.jsonPrimitive.content)
    }
}
