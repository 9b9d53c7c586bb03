package com.ai.assistance.operit.ui.floating

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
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

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun typedAndRecognizedTextAreSentAndTheReplyStreamsIntoAiMessage() {
        val controller = Robolectric.buildService(FloatingChatService::class.java).create()
        val floatContext = controller.get().floatContext
        val viewModel = FloatingFullscreenModeViewModel(context, floatContext)

        viewModel.userMessage = "hello fullscreen"
        viewModel.sendTypedMessage()
        waitUntil { viewModel.aiMessage == "Echo: hello fullscreen" && !viewModel.isThinking }

        // A partial result only shows; the final one is sent as a voice turn.
        viewModel.handleRecognitionResult("spoken", isFinal = false)
        assertEquals("spoken", viewModel.userMessage)
        viewModel.handleRecognitionResult("spoken words", isFinal = true)
        assertEquals("", viewModel.userMessage)
        waitUntil { viewModel.aiMessage == "Echo: spoken words" }

        // Letting go in the cancel region drops the capture without sending.
        viewModel.startVoiceCapture()
        viewModel.userMessage = "never sent"
        viewModel.stopVoiceCapture(send = false)
        assertFalse(viewModel.isRecording)
        assertEquals("", viewModel.userMessage)
        controller.destroy()
    }
}
