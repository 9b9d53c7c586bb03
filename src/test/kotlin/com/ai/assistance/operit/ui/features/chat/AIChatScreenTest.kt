package com.ai.assistance.operit.ui.features.chat

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AIChatScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(
                ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model"
            )
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        scenario?.close()
        server.stop()
    }

    private fun waitFor(matcher: androidx.compose.ui.test.SemanticsMatcher, timeout: Long = 30_000) {
        composeRule.waitUntil(timeout) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun send(text: String) {
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithTag("chat_input").performTextInput(text)
        composeRule.onNodeWithContentDescription("Send message").performClick()
    }

    @Test
    fun typedMessageIsSentAndTheStreamedReplyShowsAndIsSaved() {
        send("hello there, model")

        waitFor(hasText("Echo: hello there, model"))
        val chatId = runBlocking { ChatHistoryManager.getInstance(context).currentChatIdFlow.first() }!!
        composeRule.waitUntil(10_000) {
            runBlocking { ChatHistoryManager.getInstance(context).getChatHistory(chatId) }!!.messages.size == 2 &&
                composeRule.onAllNodes(hasContentDescription("Send message")).fetchSemanticsNodes().isNotEmpty()
        }
        val messages = runBlocking { ChatHistoryManager.getInstance(context).getChatHistory(chatId) }!!.messages
        assertEquals(listOf("hello there, model", "Echo: hello there, model"), messages.map { it.content })
    }
}
