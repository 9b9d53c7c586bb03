/*
 * Drives one fullscreen voice turn through MainActivity and FloatingChatService under Robolectric.
 * Chat requests go to a StandInChatServer, and recognition goes to a StandInSpeechServer with a
 * preset transcript. setUp stores the model config, a new chat, one voice auto-attach item and a
 * selected STT profile, then launches the activity. The test opens the floating assistant, starts
 * the service by hand, holds and releases the overlay's input, and checks the user message the
 * chat server received. tearDown destroys the service, closes the activity, stops both servers,
 * resets the speech factory and turns the overlay permission off again.
 */
package com.ai.assistance.operit.ui.floating

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.services.FloatingChatService
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.stubs.speech.StandInSpeechServer
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FullscreenVoiceTurnTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    /**
     * Started when the field is set, while the chat server starts in setUp. JUnit makes a new test
     * instance for each test, so each test has its own speech server, and speech.baseUrl is ready
     * for the STT profile below.
     */
    private val speech = StandInSpeechServer().start()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var service: ServiceController<FloatingChatService>? = null

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            // The voice turn's chat request goes to server.endpoint, where it lands in
            // server.seenRequests, which the test reads at the end.
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            ChatHistoryManager.getInstance(context).createNewChat("Voice turn chat")
            // What the assistant screen's "Voice attachments" tab stores.
            WakeWordPreferences(context).saveVoiceAutoAttachEnabled(true)
            WakeWordPreferences(context).saveVoiceAutoAttachItems(listOf(WakeWordPreferences.VoiceAutoAttachItem("n", "notification", true, "notifications")))
        }
        // The STT profile on the stand-in speech server, which hears what the test says.
        speech.transcript = "read my notifications"
        val profiles = SpeechServiceProfilesPreferences(context)
        runBlocking {
            val profile = profiles.createSttProfile("Deepgram ${System.nanoTime()}", null)
            profiles.updateSttProfile(profile.copy(serviceType = "DEEPGRAM_STT", settingsJson = """{"endpointUrl":"${speech.baseUrl}","apiKey":"dg-key"}"""))
            profiles.selectSttProfile(profile.id)
        }
        // Reset after the profile is selected and again in tearDown, so the SpeechServiceFactory
        // instance the test later reads is not one kept from before this setup.
        SpeechServiceFactory.resetInstance()
        ShadowSettings.setCanDrawOverlays(true)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        service?.destroy()
        scenario?.close()
        server.stop()
        speech.stop()
        SpeechServiceFactory.resetInstance()
        ShadowSettings.setCanDrawOverlays(false)
    }

    /** Runs the main looper (the speech service and the chat post to it) until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        composeRule.waitUntil(120_000) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()
        }
    }

    // In the fullscreen voice mode, an utterance with an auto-attach keyword is sent with that attachment.
    @Test
    fun spokenKeywordSendsTheVoiceTurnWithItsAttachment() {
        composeRule.waitUntil(30_000) { composeRule.onAllNodesWithContentDescription("Open the floating voice assistant").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithContentDescription("Open the floating voice assistant").performClick()
        // Android starts the service the chat screen asked for.
        val start = generateSequence { shadowOf(context as Application).nextStartedService }
            .first { it.component?.className == FloatingChatService::class.java.name }
        // The service is built from that same intent and taken through create and startCommand
        // (flags 0, start id 1) by hand. Its controller is kept so tearDown can destroy it.
        service = Robolectric.buildService(FloatingChatService::class.java, start).create().startCommand(0, 1)

        // Hold the overlay's input to speak, then let go: the speech service hears the user.
        val input = hasSetTextAction() and hasAnyAncestor(hasTestTag("floating_fullscreen"))
        waitFor { composeRule.onAllNodes(input).fetchSemanticsNodes().isNotEmpty() }
        // down() without up() starts the hold. The compose clock then moves one second, and up()
        // comes only after the recognizer reports RECOGNIZING.
        composeRule.onNode(input).performTouchInput { down(center) }
        composeRule.mainClock.advanceTimeBy(1_000)
        val stt = runBlocking { SpeechServiceFactory.getInstance(context) }
        waitFor { stt.recognitionStateFlow.value == SpeechService.RecognitionState.RECOGNIZING }
        // (The input is read-only, so it has no text action, while the hold lasts.)
        composeRule.onNode(hasTestTag("floating_fullscreen")).performTouchInput { up() }

        // Copies seenRequests under its own lock, since the server can add to it while the test
        // reads. It then gathers the content of every role-user message across all requests; a
        // request without messages makes the !! throw.
        fun userTexts() = synchronized(server.seenRequests) { server.seenRequests.toList() }
            .flatMap { it["messages"]!!.jsonArray }.map { it.jsonObject }
            .filter { it["role"]?.jsonPrimitive?.content == "user" }.map { it["content"]!!.jsonPrimitive.content }
        waitFor { userTexts().any { "read my notifications" in it } }
        val sent = userTexts().first { "read my notifications" in it }
        // The message that carries the transcript must also carry the notifications.json
        // attachment, and it is printed when the assertion fails.
        assertTrue(sent, sent.contains("filename=\"notifications.json\""))
    }
}
