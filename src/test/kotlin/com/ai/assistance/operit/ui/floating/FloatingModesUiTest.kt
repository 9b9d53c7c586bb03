/*
 * Renders FloatingModeContent directly with a FloatContext built in the test, without a service.
 * The tests check how taps and mode changes move between ball, window, result bubble and
 * fullscreen, and that window resizing is clamped. Sends are captured in `sent` through the
 * context's onSendMessage. show() stops the Compose clock from advancing by itself, so each check
 * after a click first moves time on.
 */
package com.ai.assistance.operit.ui.floating

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.ui.floating.ui.window.viewmodel.FloatingChatWindowModeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FloatingModesUiTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Every text and prompt type passed to onSendMessage is appended here in order.
     */
    private val sent = mutableListOf<Pair<String, PromptFunctionType>>()

    private fun show(mode: FloatingMode): FloatContext {
        // The ball's particle trail asks for frames as long as it is shown: the clock is driven by hand.
        composeRule.mainClock.autoAdvance = false
        // The context runs on the main dispatcher, starts in the given mode, and records sends
        // instead of chatting.
        val floatContext = FloatContext(CoroutineScope(Dispatchers.Main), mode, onSendMessage = { text, type -> sent += text to type })
        composeRule.setContent { FloatingModeContent(floatContext) }
        return floatContext
    }

    @Test
    fun ballTapOpensTheWindowAndTheResultBubbleShowsTheLastReply() {
        val floatContext = show(FloatingMode.BALL)
        composeRule.onNodeWithTag("floating_ball").performClick()
        // The clock only moves when advanced, so 500 ms are given for the mode change to happen.
        composeRule.mainClock.advanceTimeBy(500)
        assertEquals(FloatingMode.WINDOW, floatContext.currentMode)

        floatContext.messages = listOf(ChatMessage("user", "hi"), ChatMessage("ai", "last reply"))
        // The result bubble shows the last message when that message is the AI's, and a tap on it
        // returns to the ball.
        floatContext.onModeChange(FloatingMode.RESULT_DISPLAY)
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.onNodeWithText("last reply").performClick()
        assertEquals(FloatingMode.BALL, floatContext.currentMode)

        // The bubble shows the greeting when the last message is not the AI's.
        floatContext.messages = listOf(ChatMessage("ai", "older reply"), ChatMessage("user", "question"))
        floatContext.onModeChange(FloatingMode.RESULT_DISPLAY)
        composeRule.mainClock.advanceTimeBy(500)
        // Here the last message is the user's, so the older AI reply must not appear.
        composeRule.onNode(hasText("older reply")).assertDoesNotExist()
    }

    @Test
    fun voiceBallTapOpensFullscreenAndItsButtonsSwitchModes() {
        val floatContext = show(FloatingMode.VOICE_BALL)
        composeRule.onNodeWithTag("floating_ball").performClick()
        composeRule.mainClock.advanceTimeBy(500)
        // The voice ball opens fullscreen, where a plain ball opens the window.
        assertEquals(FloatingMode.FULLSCREEN, floatContext.currentMode)

        // Another second passes before the fullscreen content is looked for.
        composeRule.mainClock.advanceTimeBy(1000)
        composeRule.onNodeWithTag("floating_fullscreen").assertExists()
        composeRule.onNodeWithContentDescription("Floating back to window").performClick()
        assertEquals(FloatingMode.WINDOW, floatContext.currentMode)
    }

    @Test
    fun windowShowsTheChatSendsTypedTextAndMinimizesToTheBall() {
        val floatContext = show(FloatingMode.WINDOW)
        // Window mode shows no ball, so the clock can run by itself again.
        composeRule.mainClock.autoAdvance = true
        floatContext.messages = listOf(ChatMessage("user", "question one"), ChatMessage("ai", "answer one"))
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.onNodeWithText("answer one").assertExists()

        composeRule.onNodeWithTag("floating_window_input").performTextInput("typed in the window")
        composeRule.onNodeWithContentDescription("Floating send").performClick()
        // A window send passes the typed text once, with the CHAT type.
        assertEquals(listOf("typed in the window" to PromptFunctionType.CHAT), sent)

        composeRule.onNodeWithContentDescription("Floating shrink to ball").performClick()
        // Shrinking from the window goes back to the ball.
        assertEquals(FloatingMode.BALL, floatContext.currentMode)
    }

    @Test
    fun windowResizeStaysWithinItsLimits() {
        val viewModel = FloatingChatWindowModeViewModel()
        // A width of 50 dp is clamped up to MIN_WIDTH and a height of 5000 dp is clamped down to
        // MAX_HEIGHT.
        viewModel.handleResize(50.dp, 5000.dp)
        assertEquals(FloatingChatWindowModeViewModel.MIN_WIDTH, viewModel.windowState.width)
        assertEquals(FloatingChatWindowModeViewModel.MAX_HEIGHT, viewModel.windowState.height)
    }
}
