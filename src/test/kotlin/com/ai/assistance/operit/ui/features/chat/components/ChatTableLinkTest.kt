package com.ai.assistance.operit.ui.features.chat.components

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTableLinkTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // A link in a markdown table of an AI reply opens when tapped inside the reply bubble.
    @Test
    fun tableLinkInAReplyOpensWhenTapped() {
        // The server is started inside the test and stopped in the finally block, together with
        // the scenario.
        val server = StandInChatServer().start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            ChatHistoryManager.getInstance(context).createNewChat("Table chat")
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        try {
            composeRule.waitUntil(30_000) { composeRule.onAllNodes(hasTestTag("chat_input")).fetchSemanticsNodes().isNotEmpty() }
            composeRule.onNodeWithTag("chat_input").performTextInput("\n\n| Site |\n|---|\n| [docs](https://example.com/docs) |")
            composeRule.onNodeWithContentDescription("Send message").performClick()
            // The whole reply first: a half-streamed table is laid out again and its link is cut short.
            val chats = ChatHistoryManager.getInstance(context)
            // A manual deadline loop is used because the condition reads the chat store rather
            // than the semantics tree.
            val end = System.currentTimeMillis() + 30_000
            // Reads the last message of the current chat; the loop ends once it is from "ai" and
            // its trimmed content ends with the table's last row "docs) |".
            while (runBlocking { chats.getChatHistory(chats.currentChatIdFlow.first()!!) }?.messages?.lastOrNull()
                    ?.let { it.sender == "ai" && it.content.trim().endsWith("docs) |") } != true) {
                check(System.currentTimeMillis() < end) { "reply not saved" }
                Thread.sleep(200)
                // Lets compose settle between polls, so the UI keeps up with the stored reply.
                composeRule.waitForIdle()
            }
            // Matches the table node by a substring of its content description; it is looked up in
            // the unmerged tree.
            val table = hasContentDescription("docs", substring = true)
            composeRule.waitUntil(30_000) { composeRule.onAllNodes(table, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
            composeRule.waitForIdle()
            // Two rows: the link's cell is the lower half; its text starts after the 8dp cell padding.
            composeRule.onNode(table, useUnmergedTree = true).performTouchInput { click(Offset(8.dp.toPx() + 3f, height * 0.75f)) }
            composeRule.waitForIdle()
            val shadow = shadowOf(context as Application)
            // Drains every started activity: nextStartedActivity gives null when none is left,
            // which ends the sequence.
            val opened = generateSequence { shadow.nextStartedActivity }.toList()
            // On failure, the message lists every intent that was started.
            assertTrue(opened.toString(), opened.any { it.action == Intent.ACTION_VIEW && it.dataString == "https://example.com/docs" })
        } finally {
            scenario.close()
            server.stop()
        }
    }
}
