package com.ai.assistance.operit.ui.features.chat

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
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
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardChatModelBindingMode
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 37 items 1-3: display switches (stored as the display screen stores them) that the chat reads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DisplaySwitchesInChatTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val manager get() = ChatHistoryManager.getInstance(context)
    private val display get() = DisplayPreferencesManager.getInstance(context)
    private val cards get() = CharacterCardManager.getInstance(context)

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            manager.createNewChat("Display switches chat")
        }
    }

    @After
    fun tearDown() {
        server.replyGate?.countDown()
        scenario?.close()
        server.stop()
        runBlocking {
            display.saveDisplaySettings(showThinkingProcess = true, showInputProcessingStatus = true, showModelProvider = false, showModelName = false)
            cards.setActiveCharacterCard(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID)
        }
    }

    private fun waitFor(matcher: SemanticsMatcher) {
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun waitForNone(matcher: SemanticsMatcher) {
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }
    }

    /** Waits for the stored turn, letting the main looper run meanwhile. */
    private fun waitForStoredReply(): ChatMessage {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            val chat = runBlocking { manager.getChatHistory(manager.currentChatIdFlow.first()!!) }!!
            if (chat.messages.size == 2 && chat.outputTokens > 0) return chat.messages[1]
            check(System.currentTimeMillis() < end) { "turn not stored" }
            composeRule.mainClock.advanceTimeBy(200)
            composeRule.waitForIdle()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun launchAndSend(text: String) {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithTag("chat_input").performTextInput(text)
        composeRule.onNodeWithContentDescription("Send message").performClick()
    }

    @Test
    fun thinkBlocksOfRepliesShowOnlyWhileShowThinkingProcessIsOn() {
        runBlocking { display.saveDisplaySettings(showThinkingProcess = false) }
        launchAndSend("ponder\n<think>quiet musing</think>")
        waitFor(hasText("Echo: ponder"))
        waitForStoredReply()
        assertEquals(0, composeRule.onAllNodes(hasContentDescription("quiet musing")).fetchSemanticsNodes().size)

        runBlocking { display.saveDisplaySettings(showThinkingProcess = true) }
        waitFor(hasContentDescription("quiet musing"))
    }

    @Test
    fun theRunningTurnShowsItsStateOverTheInputWhileShowInputProcessingStatusIsOn() {
        server.replyGate = CountDownLatch(1)
        launchAndSend("status please")
        waitFor(hasText("Connecting to the AI service"))

        runBlocking { display.saveDisplaySettings(showInputProcessingStatus = false) }
        waitForNone(hasText("Connecting to the AI service"))
        server.replyGate!!.countDown()
        waitFor(hasText("Echo: status please"))
    }

    @Test
    fun aReplyShowsTheProviderAndModelOfTheCardsFixedConfigThatAnswered() {
        val fixed = runBlocking {
            val configs = ModelConfigManager(context)
            configs.createConfig("Display card model").also {
                configs.updateModelConfig(it, "card-key", server.endpoint, "display-card-model")
                cards.setActiveCharacterCard(cards.createCharacterCard(CharacterCard(id = "", name = "Shown",
                    chatModelBindingMode = CharacterCardChatModelBindingMode.FIXED_CONFIG, chatModelConfigId = it)))
                display.saveDisplaySettings(showModelProvider = true, showModelName = true)
            }
        }
        val provider = runBlocking { ModelConfigManager(context).getModelConfig(fixed)!!.apiProviderTypeId }
        launchAndSend("who answers")
        waitFor(hasText("$provider · display-card-model"))
        val reply = waitForStoredReply()
        assertEquals(provider to "display-card-model", reply.provider to reply.modelName)

        runBlocking { display.saveDisplaySettings(showModelProvider = false, showModelName = false) }
        waitForNone(hasText("$provider · display-card-model"))
    }
}
