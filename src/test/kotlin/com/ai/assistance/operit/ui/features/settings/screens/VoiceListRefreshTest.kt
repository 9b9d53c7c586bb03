/*
 * Checks the OpenAI voice-list refresh action against StandInSpeechServer, on both a working and a
 * failing request. The fields are the Compose state holders that the action reads (API key, URL)
 * and writes (refreshing flag, error, voice list), so each test step sees them directly. refresh()
 * fires the action and then polls the refreshing flag, so the assertions run only after that flag
 * reads false. The second refresh depends on the list loaded by the first, because it checks that
 * a failure leaves the earlier six voices in place.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.api.voice.VoiceService
import com.ai.assistance.operit.stubs.speech.StandInSpeechServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceListRefreshTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val refreshing = mutableStateOf(false)
    private val error = mutableStateOf<String?>(null)
    private val apiKey = mutableStateOf("tts-key")
    private val url = mutableStateOf("")
    private val voices = mutableStateOf<List<VoiceService.Voice>>(emptyList())

    /**
     * The action is started on a fresh Dispatchers.IO scope and the call returns at once; the loop
     * below then checks the flag every 10 ms. If the flag is still true after 15 s, withTimeout
     * throws and the test fails.
     */
    private fun refresh() {
        RefreshOpenAiVoicesAction(CoroutineScope(Dispatchers.IO), refreshing, error, apiKey, url, voices, context)()
        runBlocking { withTimeout(15_000) { while (refreshing.value) delay(10) } }
    }

    // The refresh button loads the voice list of the speech API the URL field names; a
    // failing API shows its error and keeps the list.
    @Test
    fun voicesAreFetchedFromTheSpeechApi() {
        val server = StandInSpeechServer().start()
        try {
            // The URL is built by appending straight to baseUrl with no separator, so baseUrl is
            // used here as ending in '/'. The field holds the speech endpoint path, not a
            // voice-list path.
            url.value = "${server.baseUrl}v1/audio/speech"
            refresh()
            assertNull(error.value)
            assertEquals("alloy", voices.value.first().id)
            assertTrue(voices.value.any { it.name == "Nova" })

            // An empty key makes the next refresh fail. The size check below expects the six
            // voices from the first refresh to survive: the error is set and the list is kept.
            apiKey.value = ""
            refresh()
            assertNotNull(error.value)
            assertEquals(6, voices.value.size)
        } finally {
            server.stop()
        }
    }
}
