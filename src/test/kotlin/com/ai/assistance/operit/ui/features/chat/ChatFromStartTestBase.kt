package com.ai.assistance.operit.ui.features.chat

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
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
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The chat tests' shared start: the stand-in model server, the default model config pointed at it,
 * a chat named "Test chat", then MainActivity (unless [launchAtStart] is off).
 */
abstract class ChatFromStartTestBase {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    protected val context = ApplicationProvider.getApplicationContext<Context>()
    protected val server = StandInChatServer()
    protected var scenario: ActivityScenario<MainActivity>? = null
    protected val manager get() = ChatHistoryManager.getInstance(context)
    protected open val launchAtStart = true

    /** Runs after the chat is made and before MainActivity starts. */
    protected open fun beforeLaunch() {}

    /** Runs after MainActivity closes and before the server stops: puts back what a test changed. */
    protected open fun restoreSettings() {}

    @Before
    fun startServerAndApp() {
        server.start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            manager.createNewChat("Test chat")
        }
        beforeLaunch()
        if (launchAtStart) launch()
    }

    @After
    fun stopAppAndServer() {
        server.replyGate?.countDown()
        scenario?.close()
        restoreSettings()
        server.stop()
    }

    protected fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(hasTestTag("chat_input"))
    }

    protected fun waitFor(matcher: SemanticsMatcher, timeout: Long = 30_000) {
        composeRule.waitUntil(timeout) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    protected fun waitForGone(matcher: SemanticsMatcher) {
        composeRule.waitUntil(30_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }
    }

    protected fun settle() {
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.waitForIdle()
    }

    protected fun currentChatId() = runBlocking { manager.currentChatIdFlow.first() }!!
    protected fun currentChat() = runBlocking { manager.getChatHistory(currentChatId()) }!!

    /** Waits for a store, letting the main looper (view-model coroutines and delayed work) run meanwhile. */
    protected fun waitForStore(timeoutMillis: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "store condition not met" }
            composeRule.mainClock.advanceTimeBy(200)
            composeRule.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
    }

    protected fun send(text: String) {
        composeRule.onNodeWithTag("chat_input").performTextInput(text)
        composeRule.onNodeWithContentDescription("Send message").performClick()
    }

    /** Sends "hello" and waits until the turn is saved in full (its token counts come last). */
    protected fun sendHelloAndWaitForTheTurn() {
        waitFor(hasTestTag("chat_input"))
        send("hello")
        waitFor(hasText("Echo: hello"))
        waitForStore { currentChat().outputTokens > 0 }
    }
}
