/*
 * End-to-end tests of FloatingChatService started from MainActivity's chat screen, with the model
 * config pointed at a local StandInChatServer that replies "Echo: " plus the user text. setUp
 * starts the server, writes the model config and creates a chat before the activity launches.
 * tearDown frees any held reply, closes the activity, stops the server and resets the overlay
 * permission. Robolectric records the service start instead of running it, so the tests build the
 * service from the recorded intent and then drive its FloatContext or the Compose UI.
 */
package com.ai.assistance.operit.ui.floating

import android.app.Application
import android.content.Context
import android.os.Looper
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
import com.ai.assistance.operit.data.model.PromptFunctionType
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FloatingChatServiceTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * When `replyGate` is set, the server holds its reply until the latch is counted down, which
     * keeps a reply streaming.
     */
    private val server = StandInChatServer()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            // runBlocking makes sure the config and the chat are stored before the activity starts
            // and reads them.
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            ChatHistoryManager.getInstance(context).createNewChat("Floating test chat")
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        // Counts down a latch left set by a test, so no held reply blocks stopping the server.
        server.replyGate?.countDown()
        scenario?.close()
        server.stop()
        // The overlay permission is a Robolectric setting that would otherwise carry over to later
        // tests.
        ShadowSettings.setCanDrawOverlays(false)
    }

    private fun openFromChat() {
        // The button can take a while to appear while the chat screen loads, so the wait allows up
        // to 30 s.
        composeRule.waitUntil(30_000) {
            composeRule.onAllNodes(hasContentDescription("Open the floating voice assistant")).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithContentDescription("Open the floating voice assistant").performClick()
        composeRule.waitForIdle()
    }

    /** Services started since the last call that are the floating one (the start also runs the AI service). */
    private fun floatingServiceStarts() = generateSequence { shadowOf(context as Application).nextStartedService }
        .filter { it.component?.className == FloatingChatService::class.java.name }.toList()

    @Test
    fun chatButtonStartsTheServiceInFullscreenWhichSwitchesModesAndSendsThroughTheChat() {
        // The overlay permission is granted before the tap.
        ShadowSettings.setCanDrawOverlays(true)
        openFromChat()

        // Takes the recorded start intents, keeps only the floating service's, and requires
        // exactly one.
        val intent = floatingServiceStarts().single()
        assertEquals(FloatingMode.FULLSCREEN.name, intent.getStringExtra(FloatingChatService.EXTRA_MODE))
        // The service is created and then given the recorded intent through onStartCommand, with
        // flags 0 and start id 1.
        val controller = Robolectric.buildService(FloatingChatService::class.java, intent).create().startCommand(0, 1)
        val service = controller.get()
        assertSame(service, FloatingChatService.getInstance())
        val floatContext = service.floatContext
        assertEquals(FloatingMode.FULLSCREEN, floatContext.currentMode)
        // The service and its FloatContext share one chatCore, which is how a message from the
        // floating UI reaches the same chat.
        assertSame(service.chatCore, floatContext.chatCore)

        // (Not the ball here: its particle trail asks for frames forever, so Compose never idles.)
        floatContext.onModeChange(FloatingMode.WINDOW)
        // Switching modes keeps the mode that was left in previousMode.
        assertEquals(FloatingMode.FULLSCREEN, floatContext.previousMode)

        // The reply of a message sent from the floating window shows in the chat screen too.
        floatContext.onSendMessage!!.invoke("hi from the ball", PromptFunctionType.CHAT)
        // The reply must show in MainActivity's chat screen.
        composeRule.waitUntil(30_000) { composeRule.onAllNodes(hasText("Echo: hi from the ball")).fetchSemanticsNodes().isNotEmpty() }
        // The same reply must also reach the floating context's own message list.
        composeRule.waitUntil(10_000) { floatContext.messages.lastOrNull()?.content == "Echo: hi from the ball" }

        controller.destroy()
        assertNull(FloatingChatService.getInstance())
    }

    /**
     * Copies seenRequests while holding its lock, then keeps the content of the last user message
     * of each request. For messages [system, user "a", assistant, user "b"] this gives "b".
     */
    private fun lastUserTexts() = synchronized(server.seenRequests) { server.seenRequests.toList() }
        .map { request -> request["messages"]!!.jsonArray.map { it.jsonObject }.last { it["role"]?.jsonPrimitive?.content == "user" } }
        .map { it["content"]!!.jsonPrimitive.content }

    /** Runs the main looper (the chat engine sends on it) until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) = composeRule.waitUntil(15_000) {
        // Each poll runs pending main-looper work first, since the chat engine sends on that
        // looper.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun sendFromWindow(text: String) {
        // Types into the window's input field and taps its send button.
        composeRule.onNodeWithTag("floating_window_input").performTextInput(text)
        composeRule.onNodeWithContentDescription("Floating send").performClick()
    }

    // A message sent from the floating window while the reply streams waits and is sent after it.
    @Test
    fun windowMessageSentWhileTheReplyStreamsIsSentWhenItEnds() {
        ShadowSettings.setCanDrawOverlays(true)
        openFromChat()
        val controller = Robolectric.buildService(FloatingChatService::class.java, floatingServiceStarts().single()).create().startCommand(0, 1)
        // The service opens in fullscreen, and the back-to-window button switches it to window
        // mode, where the input field is.
        waitFor { composeRule.onAllNodes(hasContentDescription("Floating back to window")).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithContentDescription("Floating back to window").performClick()
        waitFor { composeRule.onAllNodes(hasTestTag("floating_window_input")).fetchSemanticsNodes().isNotEmpty() }

        // The gate is set before the first send, so its reply stays held while the second message
        // is sent.
        server.replyGate = CountDownLatch(1)
        sendFromWindow("first floating question")
        // The first question has reached the server, and its reply is now held.
        waitFor { "first floating question" in lastUserTexts() }
        sendFromWindow("second floating question")
        composeRule.waitForIdle()
        // Releasing the latch lets the first reply finish. The test then expects the second
        // question to reach the server within the wait's 15 s.
        server.replyGate!!.countDown()
        waitFor { "second floating question" in lastUserTexts() }
        controller.destroy()
    }
}
