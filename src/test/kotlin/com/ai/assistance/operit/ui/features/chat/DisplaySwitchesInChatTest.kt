package com.ai.assistance.operit.ui.features.chat

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardChatModelBindingMode
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Display switches (stored as the display screen stores them) that the chat reads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DisplaySwitchesInChatTest : ChatFromStartTestBase() {
    override val launchAtStart = false
    private val display get() = DisplayPreferencesManager.getInstance(context)
    private val cards get() = CharacterCardManager.getInstance(context)

    override fun restoreSettings() {
        runBlocking {
            display.saveDisplaySettings(showThinkingProcess = true, showInputProcessingStatus = true, showModelProvider = false, showModelName = false)
            cards.setActiveCharacterCard(CharacterCardManager.DEFAULT_CHARACTER_CARD_ID)
        }
    }

    /**
     * Waits until the current chat stores exactly two messages, the user's and the reply, with
     * outputTokens above zero, so the reply is fully saved; then it returns the reply at index 1.
     */
    private fun waitForStoredReply(): ChatMessage {
        waitForStore(15_000) { currentChat().let { it.messages.size == 2 && it.outputTokens > 0 } }
        return currentChat().messages[1]
    }

    private fun launchAndSend(text: String) {
        launch()
        send(text)
    }

    @Test
    fun thinkBlocksOfRepliesShowOnlyWhileShowThinkingProcessIsOn() {
        // Turned off before launch, so the reply is first drawn with thinking hidden.
        runBlocking { display.saveDisplaySettings(showThinkingProcess = false) }
        // The think block travels in the sent text, and the checks below expect it to come back as
        // the reply's thinking content, exposed under the content description "quiet musing".
        launchAndSend("ponder\n<think>quiet musing</think>")
        waitFor(hasText("Echo: ponder"))
        waitForStoredReply()
        // The reply is already stored here, so zero matching nodes means the block is hidden
        // rather than not yet arrived.
        assertEquals(0, composeRule.onAllNodes(hasContentDescription("quiet musing")).fetchSemanticsNodes().size)

        // The setting is turned on without a relaunch, so the block showing up proves the chat
        // follows the setting live.
        runBlocking { display.saveDisplaySettings(showThinkingProcess = true) }
        waitFor(hasContentDescription("quiet musing"))
    }

    @Test
    fun theRunningTurnShowsItsStateOverTheInputWhileShowInputProcessingStatusIsOn() {
        // A latch held at 1 keeps the server from answering, so the turn stays in its connecting
        // state until the latch is counted down.
        server.replyGate = CountDownLatch(1)
        launchAndSend("status please")
        waitFor(hasText("Connecting to the AI service"))

        // The status is switched off while the turn is still waiting, and the banner must then
        // leave the input area.
        runBlocking { display.saveDisplaySettings(showInputProcessingStatus = false) }
        waitForGone(hasText("Connecting to the AI service"))
        // The reply is released only after the banner is gone, so the end of the turn cannot be
        // what removed it.
        server.replyGate!!.countDown()
        waitFor(hasText("Echo: status please"))
    }

    @Test
    fun aReplyShowsTheProviderAndModelOfTheCardsFixedConfigThatAnswered() {
        // A new config is bound to a character card in FIXED_CONFIG mode, and the card is made
        // active, so this config rather than the default answers.
        val fixed = runBlocking {
            val configs = ModelConfigManager(context)
            configs.createConfig("Display card model").also {
                configs.updateModelConfig(it, "card-key", server.endpoint, "display-card-model")
                // The card is created with a blank id, and the id that createCharacterCard returns
                // is the one made active.
                cards.setActiveCharacterCard(cards.createCharacterCard(CharacterCard(id = "", name = "Shown",
                    chatModelBindingMode = CharacterCardChatModelBindingMode.FIXED_CONFIG, chatModelConfigId = it)))
                display.saveDisplaySettings(showModelProvider = true, showModelName = true)
            }
        }
        // The provider type is read back from the stored config rather than written into the test,
        // because updateModelConfig here passes no provider type.
        val provider = runBlocking { ModelConfigManager(context).getModelConfig(fixed)!!.apiProviderTypeId }
        launchAndSend("who answers")
        // The reply label joins provider and model name with " · ".
        waitFor(hasText("$provider · display-card-model"))
        val reply = waitForStoredReply()
        // The stored reply must record the same provider and model name that the label shows.
        assertEquals(provider to "display-card-model", reply.provider to reply.modelName)

        runBlocking { display.saveDisplaySettings(showModelProvider = false, showModelName = false) }
        waitForGone(hasText("$provider · display-card-model"))
    }
}
