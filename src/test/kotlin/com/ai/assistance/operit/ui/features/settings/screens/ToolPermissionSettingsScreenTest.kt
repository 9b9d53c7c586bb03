/*
 * Checks tool permission settings both through the running MainActivity and through
 * AllowToolPermissionLambda directly, with the ToolPermissionSystem singleton as the store both
 * read. The first test moves the sleep tool into Forbid on screen and polls the stored level. It
 * then points the default model config at a StandInChatServer, enables tools, and sends a chat
 * message asking for that tool through ChatServiceCore, expecting a refusal in the last message.
 * The second test applies the same level to sleep twice through the lambda. tearDown cancels the
 * IO scope given to ChatServiceCore and resets the stored level of sleep.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ToolPermissionSettingsScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val system = ToolPermissionSystem.getInstance(context)
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings. The scope outlives the
     * chat call and is cancelled in tearDown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun tearDown() = runBlocking {
        scope.cancel()
        // Resets the level of sleep with null, so the level set here does not carry into other
        // tests.
        system.saveToolPermission("sleep", null)
    }

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * The screen stores the level asynchronously, so this polls up to 100 times with 50 ms
     * between, about five seconds. It returns null if nothing is stored by then, which fails the
     * assertion.
     */
    private fun levelOf(tool: String): PermissionLevel? {
        repeat(100) {
            runBlocking { system.getToolPermission(tool) }?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    // From the settings list, move "sleep" into Forbid; the chat's call of that tool is then refused.
    @Test
    fun toolMovedToForbidOnTheScreenIsRefusedInAChat() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Tool permissions").performClick()
        settle()
        composeRule.onNodeWithText("Edit Forbid").performClick()
        settle()
        composeRule.onNode(hasSetTextAction()).performTextInput("sleep")
        settle()
        // After typing, the search field also holds sleep, so the result row is the sleep text
        // that is not the field itself.
        composeRule.onNode(hasText("sleep") and !hasSetTextAction()).performClick()
        settle()
        assertEquals(PermissionLevel.FORBID, levelOf("sleep"))

        val server = StandInChatServer().apply { start() }
        try {
            val reply = runBlocking {
                // The two waits below hold until ChatServiceCore sees tools enabled and this model
                // as active, so the message is not sent with older settings.
                ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "k", server.endpoint, "stand-in-model")
                ApiPreferences.getInstance(context).saveEnableTools(true)
                val core = ChatServiceCore(context, scope)
                withTimeout(10_000) { core.apiConfigDelegate.enableTools.first { it } }
                withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.modelName == "stand-in-model" } }
                val chatId = core.createNewChat()
                core.updateUserMessage("call tool sleep with duration_ms=5")
                // sendUserMessage returns a job, awaited for up to 30 seconds. The chat's last
                // stored message is then the reply checked below.
                withTimeout(30_000) { core.sendUserMessage()!!.join() }
                ChatHistoryManager.getInstance(context).getChatHistory(chatId)!!.messages.last().content
            }
            // The reply is the failure message. It must mention the refusal and not contain the
            // tool's own result text.
            assertTrue(reply, reply.contains("Permission denied") && !reply.contains("Slept"))
        } finally {
            server.stop()
        }
    }

    // A second change to the level a tool already has puts it back to ASK.
    @Test
    fun changingAToolToItsOwnLevelAgainPutsItBackToAsk() = runBlocking {
        val map = mutableStateMapOf<String, PermissionLevel>()
        // coroutineScope waits for any work the lambda launches in it, so the store is written
        // before the assertions read it.
        coroutineScope { AllowToolPermissionLambda(map, this, system).invoke("sleep") }
        assertEquals(PermissionLevel.ALLOW, map["sleep"])
        assertEquals(PermissionLevel.ALLOW, system.getToolPermission("sleep"))
        // Same call again: both the state map and the store must then read ASK.
        coroutineScope { AllowToolPermissionLambda(map, this, system).invoke("sleep") }
        assertEquals(PermissionLevel.ASK, map["sleep"])
        assertEquals(PermissionLevel.ASK, system.getToolPermission("sleep"))
    }
}
