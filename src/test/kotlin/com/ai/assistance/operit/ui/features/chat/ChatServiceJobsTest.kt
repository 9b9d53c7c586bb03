/*
 * Exercises chat-service behavior that depends on settings: card model binding, opening
 * statements, waifu segmenting, auto read-aloud, long streamed replies, tool permission prompts
 * and UI tools. launchAtStart is off, so each test writes its preferences first and then calls
 * launch itself. restoreSettings turns these preferences back. waitForChat polls the stored
 * message texts. loopUntil runs the main looper and test clock by hand. callTool runs a tool on a
 * background thread while the test thread keeps the main looper moving.
 */
package com.ai.assistance.operit.ui.features.chat

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.defaultTool.standard.StandardUITools
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardChatModelBindingMode
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.preferences.WaifuPreferences
import com.ai.assistance.operit.ui.common.displays.UIAutomationProgressOverlay
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTextToSpeech

/** The chat service's card config, opening statement, waifu mode, read-aloud, stream handling, tool prompt and UI tools. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatServiceJobsTest : ChatFromStartTestBase() {
    /**
     * With this off, each test can store cards or preferences before MainActivity reads them.
     */
    override val launchAtStart = false
    private val cards get() = CharacterCardManager.getInstance(context)
    private val waifu get() = WaifuPreferences.getInstance(context)

    override fun restoreSettings() {
        // This clears the system property that the UI tool test sets, so later tests get the
        // default accessibility node shadow.
        System.clearProperty("robolectric.useRealAni")
        runBlocking {
            cards.setActiveCharacterCard(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID)
            waifu.saveEnableWaifuMode(false)
            waifu.saveWaifuEnableMergeSend(false)
            ApiPreferences.getInstance(context).saveEnableAutoRead(false)
            ToolPermissionSystem.getInstance(context).saveMasterSwitch(PermissionLevel.ASK)
            ToolPermissionSystem.getInstance(context).saveToolPermission("delete_file", null)
        }
    }

    /** Waits for the stored current chat's message texts to match. */
    private fun waitForChat(condition: (List<String>) -> Boolean): List<String> {
        // texts is assigned inside the condition, so the list returned is the one that satisfied
        // it, not a fresh read.
        var texts = emptyList<String>()
        waitForStore { texts = currentChat().messages.map { it.content }; condition(texts) }
        return texts
    }

    /** Runs the main looper until [condition] holds (Compose, once read through accessibility, keeps checking it and is never idle). */
    private fun loopUntil(condition: () -> Boolean) {
        // Each pass moves the test clock and the main looper 50ms forward, up to 20 seconds of
        // real time. Unlike waitForStore, it never waits for Compose to go idle.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            composeRule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Calls a tool as the chat does (off the main thread) while the main looper runs. */
    private fun callTool(name: String, vararg params: Pair<String, String>, whileRunning: () -> Unit = {}): ToolResult {
        val result = AtomicReference<ToolResult>()
        // The tool runs on a new thread because the test thread must keep running the main looper.
        // The thread's result lands in the AtomicReference.
        thread { result.set(runBlocking { AIToolHandler.getInstance(context).executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }) }
        // whileRunning runs on the test thread after the tool thread starts and before the looping
        // begins.
        whileRunning()
        loopUntil { result.get() != null }
        return result.get()
    }

    @Test
    fun aCardBoundToAFixedConfigChatsWithThatConfig() {
        runBlocking {
            val configs = ModelConfigManager(context)
            // createConfig returns the new config's id. That config is then pointed at the same
            // server under the model name "card-model".
            val fixed = configs.createConfig("Card model")
            configs.updateModelConfig(fixed, "card-key", server.endpoint, "card-model")
            cards.setActiveCharacterCard(cards.createCharacterCard(CharacterCard(id = "", name = "Bound",
                chatModelBindingMode = CharacterCardChatModelBindingMode.FIXED_CONFIG, chatModelConfigId = fixed)))
        }
        launch()
        send("which model")
        waitFor(hasText("Echo: which model"))
        assertEquals("card-model", synchronized(server.seenRequests) { server.seenRequests.last() }["model"]!!.jsonPrimitive.content)
    }

    @Test
    fun aNewChatStartsWithTheActiveCardsOpeningStatement() {
        runBlocking { cards.setActiveCharacterCard(cards.createCharacterCard(CharacterCard(id = "", name = "Host", openingStatement = "Well met, traveller"))) }
        launch()
        val before = currentChatId()
        composeRule.onNodeWithContentDescription("New chat").performClick()
        // The new chat becomes current first. Its opening statement is stored after that, so
        // waitForChat waits for it separately.
        waitForStore { currentChatId() != before }
        val texts = waitForChat { it.isNotEmpty() }
        assertEquals(listOf("Well met, traveller"), texts)
        waitFor(hasText("Well met, traveller"))
    }

    @Test
    fun waifuModeMergesSendsAndRepliesInTypedSegments() {
        runBlocking {
            waifu.saveEnableWaifuMode(true)
            // Characters are typed 10ms apart. Sends within the 3000ms merge window go out
            // together, so the two sends here make one request.
            waifu.saveWaifuCharDelay(10)
            waifu.saveWaifuEnableMergeSend(true)
            waifu.saveWaifuMergeSendDelayMs(3000)
        }
        launch()
        send("Hi there.")
        send("How are you?")
        val texts = waitForChat { it.size == 4 }
        // One request carries both messages. Its echoed reply is stored as two segments that split
        // after "Echo: Hi there.".
        assertEquals(listOf("Hi there.", "How are you?", "Echo: Hi there.", "How are you?"), texts)
        assertEquals(1, synchronized(server.seenRequests) { server.seenRequests.size })
    }

    @Test
    fun autoReadSpeaksTheReplyWithoutItsCodeBlock() {
        // The voice service is reset so it is built for this test's application.
        VoiceServiceFactory.resetInstance()
        runBlocking { ApiPreferences.getInstance(context).saveEnableAutoRead(true) }
        launch()
        send("Look here\n```\nsecret()\n```\nDone now")
        // Waiting for the reply to end in "Done now" makes sure the full reply is stored before
        // its speech is checked.
        waitForChat { it.size == 2 && it[1].endsWith("Done now") }
        // Robolectric's speech engine never reports that it started; the test does, as the engine would.
        composeRule.waitUntil(20_000) { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        composeRule.waitUntil(20_000) {
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList.joinToString(" ").contains("Done now") } == true
        }
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList.joinToString(" ")
        // The spoken text is passed as the failure message. The reply's text must be spoken while
        // the code block's "secret()" must be left out.
        assertTrue(spoken, spoken.contains("Look here") && !spoken.contains("secret"))
    }

    @Test
    fun aLongStreamedReplyIsStoredWholeAsOneMessage() {
        launch()
        // Forty words make a reply long enough to need several streamed pieces to finish.
        val text = (1..40).joinToString(" ") { "word$it" }
        send(text)
        // The stored reply must reach the full echo's length, so a reply stored part way through
        // does not pass.
        assertEquals(listOf(text, "Echo: $text"), waitForChat { it.size == 2 && it[1].length == "Echo: $text".length })
    }

    @Test
    fun aDangerousToolOnAskWaitsForTheUsersAnswer() {
        // Whether this file still exists shows whether delete_file has run.
        val victim = File(context.filesDir, "victim.txt").apply { writeText("x") }
        runBlocking {
            ApiPreferences.getInstance(context).saveEnableTools(true)
            ToolPermissionSystem.getInstance(context).saveMasterSwitch(PermissionLevel.ASK)
        }
        launch()
        // The test expects this message to lead to a delete_file call on the victim file's
        // absolute path.
        send("call tool delete_file with path=${victim.absolutePath}")
        waitFor(hasText("Tool permission request"))
        // The file is still there while the permission prompt waits for an answer.
        assertTrue(victim.exists())
        composeRule.onNodeWithText("Always allow").assertExists()
        composeRule.onNodeWithText("Deny").assertExists()
        composeRule.onNodeWithText("Allow").performClick()
        composeRule.waitUntil(20_000) { composeRule.onAllNodes(hasText("Tool permission request")).fetchSemanticsNodes().isEmpty() }
        // The condition ignores the texts. waitForChat only keeps the looper running until the
        // allowed delete has removed the file.
        waitForChat { !victim.exists() }
    }

    @Test
    fun uiToolsReadAndDriveTheComposeChatScreenAndTheSubAgentCanBeCancelled() {
        // Robolectric's default AccessibilityNodeInfo shadow drops the virtual child ids a node provider (Compose) adds.
        System.setProperty("robolectric.useRealAni", "true")
        launch()
        // The UI tools read the activity set here, so they see MainActivity's Compose screen.
        scenario!!.onActivity { StandardUITools.setForegroundActivity(it) }
        val page = callTool("get_page_info").result.toString()
        assertTrue(page, page.contains("desc=\"New chat\""))
        assertTrue(callTool("set_input_text", "text" to "typed by a tool").success)
        // The typed text may not show at once, so the page is read again until it appears.
        loopUntil { callTool("get_page_info").result.toString().contains("text=\"typed by a tool\"") }
        val before = runBlocking { manager.currentChatIdFlow.first() }
        assertTrue(callTool("click_element", "contentDesc" to "New chat").success)
        loopUntil { runBlocking { manager.currentChatIdFlow.first() } != before }

        // The sub-agent's progress overlay is shown before it reads the page; its cancel ends the run.
        ShadowSettings.setCanDrawOverlays(true)
        val overlay = UIAutomationProgressOverlay.getInstance(context)
        // Reflection reads the overlay's private onCancel field. It becomes non-null once the
        // sub-agent has shown its overlay.
        val onCancel = UIAutomationProgressOverlay::class.java.getDeclaredField("onCancel").apply { isAccessible = true }
        val result = callTool("run_ui_subagent", "intent" to "open settings") {
            val looper = shadowOf(Looper.getMainLooper())
            // Main-looper tasks run one at a time until onCancel is set. When the looper is idle,
            // the thread sleeps 5ms instead.
            while (onCancel.get(overlay) == null) if (!looper.isIdle) looper.runOneTask() else Thread.sleep(5)
            // Calling the stored callback stands in for the user pressing cancel on the overlay.
            @Suppress("UNCHECKED_CAST") (onCancel.get(overlay) as () -> Unit)()
        }
        assertFalse(result.success)
        // The run fails, and its error text mentions the cancellation.
        assertTrue(result.error, result.error!!.contains("cancelled"))
    }
}
