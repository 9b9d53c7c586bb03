/*
 * Tests FloatingFullscreenModeViewModel against the FloatContext of a FloatingChatService built by
 * Robolectric, with the model pointed at the local StandInChatServer, which replies "Echo: " plus
 * the text. The tests cover a typed send, partial and final speech results, a cancelled voice
 * capture, and finding the reply when the window's message list still holds another chat. setUp
 * stores the config and a new chat before any service is built.
 */
package com.ai.assistance.operit.ui.floating

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel.FloatingFullscreenModeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FloatingFullscreenModeViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            ChatHistoryManager.getInstance(context).createNewChat("Fullscreen test chat")
        }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Polls every 50 ms and runs main-looper work between checks. It fails through check with
     * "condition not met" once 30 s have passed.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    // Typed text is sent from the fullscreen mode and the reply streams into aiMessage;
    // a final recognized text is sent as a voice turn, a cancelled capture is dropped.
    @Test
    fun typedAndRecognizedTextAreSentAndTheReplyStreamsIntoAiMessage() {
        // The service is only created, not started with an intent. Its floatContext is still used
        // to build the view model.
        val controller = Robolectric.buildService(FloatingChatService::class.java).create()
        val viewModel = FloatingFullscreenModeViewModel(context, controller.get().floatContext)

        viewModel.userMessage = "hello fullscreen"
        viewModel.sendTypedMessage()
        // The reply must reach aiMessage and thinking must be over before the next step.
        waitUntil { viewModel.aiMessage == "Echo: hello fullscreen" && !viewModel.isThinking }

        // A result that is not final only fills userMessage, and nothing is sent.
        viewModel.handleRecognitionResult("spoken", isFinal = false)
        assertEquals("spoken", viewModel.userMessage)
        viewModel.handleRecognitionResult("spoken words", isFinal = true)
        // A final result is sent as the next turn and clears userMessage, and its echo follows.
        assertEquals("", viewModel.userMessage)
        waitUntil { viewModel.aiMessage == "Echo: spoken words" }

        viewModel.startVoiceCapture()
        viewModel.userMessage = "never sent"
        // Stopping with send = false ends recording and drops the text, so "never sent" is neither
        // kept nor sent.
        viewModel.stopVoiceCapture(send = false)
        assertFalse(viewModel.isRecording)
        assertEquals("", viewModel.userMessage)
        controller.destroy()
    }

    // The window's copy of the messages may still show another chat when the fullscreen mode sends
    // (longer or shorter than the current one): the reply of this send is still the one shown.
    @Test
    fun theReplyIsFoundWhateverListTheWindowStillShows() {
        // Six stale messages make the window's list longer than the new chat, and zero make it
        // shorter. Each round builds its own service and view model.
        for (stale in listOf(6, 0)) {
            val controller = Robolectric.buildService(FloatingChatService::class.java).create()
            val floatContext = controller.get().floatContext
            // Fills the window with AI messages "old 0" up to "old 5", timestamped 0 to 5, which
            // belong to no current send.
            floatContext.messages = List(stale) { ChatMessage(sender = "ai", content = "old $it", timestamp = it.toLong()) }
            val viewModel = FloatingFullscreenModeViewModel(context, floatContext)
            viewModel.userMessage = "again $stale"
            viewModel.sendTypedMessage()
            // Whatever the stale list held, aiMessage must end up as this send's echo.
            waitUntil { viewModel.aiMessage == "Echo: again $stale" && !viewModel.isThinking }
            controller.destroy()
        }
    }
}
