/*
 * Checks the speech settings tools. set_speech_services_config writes TTS and STT settings into
 * the active profiles, and get_speech_services_config reads them back with the API key shortened.
 * test_tts_playback sends a request to a local StandInSpeechServer and plays the answer through
 * Robolectric's MediaPlayer shadow. Tool calls run on Dispatchers.IO while the test thread keeps
 * idling the main looper. tearDown writes back the TTS profiles read when the test object was
 * built, and resets both service factories.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.stubs.speech.StandInSpeechServer
import android.os.Looper
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SpeechSettingsToolsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)
    /**
     * The server starts when the test object is constructed, which JUnit does anew for each test,
     * so it is up before any call.
     */
    private val server = StandInSpeechServer().start()
    // The store outlives the test: later tests get the TTS profiles back, not one aimed at the stopped server.
    private val profiles = SpeechServiceProfilesPreferences(context)
    /**
     * Snapshot taken at construction, before the test changes any profile.
     */
    private val ttsBefore = runBlocking { profiles.ttsProfilesFlow.first() }

    @After
    fun tearDown() {
        server.stop()
        // Each saved profile is written back through updateTtsProfile.
        runBlocking { ttsBefore.forEach { profiles.updateTtsProfile(it) } }
        VoiceServiceFactory.resetInstance()
        SpeechServiceFactory.resetInstance()
    }

    // Run off the main thread, with the main looper turning (playback starts on it).
    private fun call(name: String, vararg params: Pair<String, String>): ToolResult {
        // The tool runs on IO so the test thread is free to idle the main looper; blocking that
        // thread would stop playback from starting.
        val result = CoroutineScope(Dispatchers.IO).async { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }
        val end = System.currentTimeMillis() + 60_000
        // Loops for up to 60 s. After that, await returns the result, or rethrows the exception
        // the call ended with.
        while (!result.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { result.await() }
    }

    // Speech: the AI sets the active profiles' services, reads them back (key masked)
    // and plays a test sentence through the configured speech API.
    @Test
    fun speechServicesAreSetReadAndTested() {
        // The TTS type is given in lower case as "openai_tts" and read back as "OPENAI_TTS".
        val set = call(
            "set_speech_services_config",
            "tts_service_type" to "openai_tts", "tts_url" to "${server.baseUrl}v1/audio/speech", "tts_api_key" to "tts-secret-key",
            "tts_voice_id" to "nova", "stt_service_type" to "DEEPGRAM_STT", "stt_endpoint_url" to server.baseUrl, "stt_api_key" to "dg"
        )
        assertTrue(set.error, set.success)
        val config = call("get_speech_services_config").result as SpeechServicesConfigResultData
        assertEquals("OPENAI_TTS", config.ttsServiceType)
        assertEquals("nova", config.ttsVoiceId)
        // "tts-secret-key" is shown as "tts-...-key": its first four characters "tts-" and last
        // four "-key", with "..." between them.
        assertEquals("tts-...-key", config.ttsHttp.apiKeyPreview)
        assertEquals("DEEPGRAM_STT", config.sttServiceType)
        // SpeechServiceFactory resolves the same STT type from the stored settings.
        assertEquals(SpeechServiceFactory.SpeechServiceType.DEEPGRAM_STT, runBlocking { SpeechServiceFactory.getServiceType(context) })

        // MediaInfo(200, 0) makes any data source a 200 ms clip with no preparation delay, so
        // playback can start and finish.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        val played = call("test_tts_playback", "text" to "hello voice")
        assertTrue(played.error, played.success)
        // The server records each request as "METHOD path".
        assertTrue(server.requests.any { it == "POST /v1/audio/speech" })

        // Unknown service types and empty calls change nothing.
        assertFalse(call("set_speech_services_config", "stt_service_type" to "CLOUD9").success)
        // A call with no parameters also fails.
        assertFalse(call("set_speech_services_config").success)
        // The STT type is still the one set earlier, so neither failed call changed it.
        assertEquals("DEEPGRAM_STT", (call("get_speech_services_config").result as SpeechServicesConfigResultData).sttServiceType)
    }
}
