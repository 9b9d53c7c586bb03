/*
 * Drives the toolbox's speech-to-text screen with a recognition profile pointed at
 * StandInSpeechServer. startRecognitionOnADeepgramProfile stores and selects a profile of type
 * DEEPGRAM_STT, resets SpeechServiceFactory, and grants RECORD_AUDIO. It then goes through drawer,
 * Toolbox and Speech to text, and starts recognition, waiting until the button offers to stop. One
 * test stops recognition and expects the server's transcript on screen, plus a listen request
 * carrying a language parameter. The other presses back while listening and expects the service to
 * return to IDLE. tearDown stops the server and resets the factory again.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.stubs.speech.StandInSpeechServer
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpeechToTextScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * Each test instance starts its own server, which tearDown stops.
     */
    private val server = StandInSpeechServer().start()

    @After
    fun tearDown() {
        server.stop()
        SpeechServiceFactory.resetInstance()
    }

    // With a Deepgram STT profile on the stand-in, the toolbox's speech-to-text
    // tool records, sends the WAV on stop and shows the transcript.
    @Test
    fun recordingIsTranscribedThroughTheSpeechApi() {
        // The transcript is set before recording starts, so the server's answer to the upload
        // carries this text.
        server.transcript = "turn on the lights"
        startRecognitionOnADeepgramProfile()
        // Lets some real time pass between start and stop.
        Thread.sleep(300)
        composeRule.onNodeWithText("Stop recognition").performClick()
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("turn on the lights").fetchSemanticsNodes().isNotEmpty() }
        // Each logged request begins with its method and path. The check requires a POST to
        // /v1/listen whose line includes a language= query parameter.
        assertTrue(server.requests.any { it.startsWith("POST /v1/listen") && "language=" in it })
    }

    @Test
    fun leavingTheScreenWhileListeningStopsTheRecognition() {
        startRecognitionOnADeepgramProfile()
        // The back press is dispatched on the UI thread, where the activity's dispatcher has to be
        // called.
        composeRule.runOnUiThread { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        // The Stop button vanishing shows the screen was left.
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithText("Stop recognition").fetchSemanticsNodes().isEmpty() }
        // getInstance is a suspend call, hence runBlocking. It returns the factory's current
        // service, whose state flow the next wait reads.
        val service = runBlocking { SpeechServiceFactory.getInstance(composeRule.activity) }
        composeRule.waitUntil(10_000) { service.recognitionStateFlow.value == SpeechService.RecognitionState.IDLE }
    }

    private fun startRecognitionOnADeepgramProfile() {
        val prefs = SpeechServiceProfilesPreferences(composeRule.activity)
        runBlocking {
            // The nanoTime suffix keeps profile names distinct across tests that share stored
            // preferences.
            val profile = prefs.createSttProfile("Deepgram ${System.nanoTime()}", null)
            // The copy sets the service type, plus settings JSON holding the server's endpoint URL
            // and an API key.
            prefs.updateSttProfile(profile.copy(serviceType = "DEEPGRAM_STT", settingsJson = """{"endpointUrl":"${server.baseUrl}","apiKey":"dg-key"}"""))
            prefs.selectSttProfile(profile.id)
        }
        // The reset comes after the new profile is selected, so a service built before that change
        // is not handed back.
        SpeechServiceFactory.resetInstance()
        // The permission is granted through Robolectric's application shadow, so the screen finds
        // RECORD_AUDIO allowed.
        shadowOf(composeRule.activity.application as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)

        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        // One second of main clock, then idle, lets the toolbox appear before it is searched.
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
        // Keeps only nodes whose left edge is not left of the root, which rules out a scrollable
        // placed off screen to the left.
        val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }
        composeRule.onNode(hasScrollAction() and onScreen).performScrollToNode(hasText("Speech to text"))
        composeRule.onNodeWithText("Speech to text").performClick()

        // The button is shown disabled until the screen's speech service is ready; a click before that is lost.
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(hasText("Start recognition") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Start recognition").performClick()
        // The label changing to "Stop recognition" confirms that recognition actually started.
        composeRule.waitUntil(15_000) { composeRule.onAllNodesWithText("Stop recognition").fetchSemanticsNodes().isNotEmpty() }
    }
}
