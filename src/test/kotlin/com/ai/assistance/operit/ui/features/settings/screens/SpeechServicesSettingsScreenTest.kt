/*
 * Tests the speech services settings both through direct calls to the screen's functions and
 * through MainActivity's UI. awaitMain polls suspend reads while running the main looper, for work
 * that posts to the main thread outside the Compose rule's own waiting. The first test creates a
 * TTS profile with CreateTtsProfileAction, selects it in the UI and checks the stored selection.
 * It then saves STT settings and reads them back through the preferences and SpeechServiceFactory.
 * The second expects deleteTtsProfile to refuse the selected profile, and the third adds a voice
 * to the Robolectric TTS shadow and picks it and a model from lists.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowTextToSpeech
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import com.ai.assistance.operit.data.preferences.SpeechServicesPreferences
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SpeechServicesSettingsScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Polls [read] until it gives a value, letting the main looper run meanwhile (the action posts to it). */
    private fun <T : Any> awaitMain(read: suspend () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            runBlocking { read() }?.let { return it }
            check(System.currentTimeMillis() < end) { "condition not met" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    // A TTS profile made on the screen's create action is listed there, can be selected, and
    // the active STT profile's service type is saved and read back by the STT factory.
    @Test
    fun ttsProfileIsCreatedSelectedAndSttTypeIsSaved() {
        val prefs = SpeechServiceProfilesPreferences(context)
        // nanoTime makes the name unlikely to match any existing profile, which the lookup by name
        // and the later onNodeWithText both rely on.
        val name = "Voice ${System.nanoTime()}"
        val error = mutableStateOf<String?>(null)
        // dialog starts as true, and the second wait below ends only when the action has set it to
        // false.
        val dialog = mutableStateOf(true)
        val job = CoroutineScope(Dispatchers.IO).launch {
            // The trailing () invokes the value that CreateTtsProfileAction constructs, on the IO
            // scope rather than the test thread.
            CreateTtsProfileAction(prefs, name, null, SnackbarHostState(), context, error, dialog)()
        }
        val created = awaitMain { prefs.ttsProfilesFlow.first().firstOrNull { it.name == name } }
        awaitMain { if (dialog.value) null else Unit }
        // The job is cancelled only after both the stored profile and the closed dialog have been
        // observed.
        job.cancel()

        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Speech services").performClick()
        settle()
        composeRule.onNodeWithText(name).performScrollTo().performClick()
        settle()
        // A fresh preferences object reads the stored selection, and takeIf returns null until it
        // equals the created id, so awaitMain keeps polling until the click has been saved.
        assertEquals(created.id, awaitMain { SpeechServiceProfilesPreferences(context).currentTtsProfileIdFlow.first().takeIf { it == created.id } })

        runBlocking {
            val stt = prefs.sttProfilesFlow.first().first { it.id == prefs.currentSttProfileIdFlow.first() }
            // The endpoint is passed with leading and trailing spaces, and the assertion at the
            // end expects it stored without them.
            saveSttSettings(prefs, SpeechServicesPreferences(context), stt, SpeechServiceFactory.SpeechServiceType.OPENAI_STT, " http://localhost:9/v1/audio/transcriptions ", "k", "whisper")
            assertEquals(SpeechServiceFactory.SpeechServiceType.OPENAI_STT, SpeechServicesPreferences(context).sttServiceTypeFlow.first())
            // SpeechServiceFactory.getServiceType reads the type from the context, so the factory
            // must see the type just saved.
            assertEquals(SpeechServiceFactory.SpeechServiceType.OPENAI_STT, SpeechServiceFactory.getServiceType(context))
            val saved = prefs.sttProfilesFlow.first().first { it.id == stt.id }
            assertEquals(Triple("http://localhost:9/v1/audio/transcriptions", "k", "whisper"), sttProfileSettings(saved))
        }
    }

    // The selected profile cannot be deleted; the error is shown and the pending deletion stays.
    @Test
    fun deletingTheSelectedTtsProfileFailsAndKeepsIt() = runBlocking {
        val prefs = SpeechServiceProfilesPreferences(context)
        val current = prefs.ttsProfilesFlow.first().first { it.id == prefs.currentTtsProfileIdFlow.first() }
        val error = mutableStateOf<String?>(null)
        // pending holds the id of the profile marked for deletion, and the assertion below expects
        // it to stay set after the refused delete.
        val pending = mutableStateOf<String?>(current.id)
        deleteTtsProfile(prefs, current, SnackbarHostState(), context, error, pending)
        assertTrue(error.value != null)
        assertEquals(current.id, pending.value)
        assertTrue(prefs.ttsProfilesFlow.first().any { it.id == current.id })
    }

    // The device engine's voice is picked from its list, the speech API's model from the model picker.
    @Test
    fun simpleVoiceAndOpenAiModelArePickedFromLists() {
        // Registers a voice with ShadowTextToSpeech so the engine on the screen can list it.
        ShadowTextToSpeech.addVoice(Voice("en-us-x-test", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Speech services").performClick()
        settle()
        composeRule.onNodeWithText("Device speech engine").performScrollTo().performClick()
        composeRule.onNodeWithContentDescription("Speech services simple tts voice select").performScrollTo().performClick()
        // getLastTextToSpeechInstance is null until the screen creates an engine, hence ?.let.
        // Calling onInit on every poll is harmless until the list label, the voice name followed
        // by the en-US locale tag, appears.
        composeRule.waitUntil(10_000) {
            // The engine under Robolectric starts only when told to.
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { Shadows.shadowOf(it).onInitListener?.onInit(TextToSpeech.SUCCESS) }
            settle()
            composeRule.onAllNodesWithText("en-us-x-test (en-US)").fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithText("en-us-x-test (en-US)").performClick()
        settle()
        // Once chosen, the voice is expected to be shown by its name alone, without the locale
        // suffix.
        composeRule.onNodeWithText("en-us-x-test").assertExists()

        composeRule.onNodeWithText("OpenAI-compatible speech API").performScrollTo().performClick()
        // Opens the model dropdown. "tts-1-hd" is clicked from its list and must still be shown
        // afterwards as the chosen model.
        composeRule.onNodeWithContentDescription("Speech services dropdown expand").performScrollTo().performClick()
        settle()
        composeRule.onNodeWithText("tts-1-hd").performClick()
        settle()
        composeRule.onNodeWithText("tts-1-hd").assertExists()
    }
}
