/*
 * Checks that custom headers saved in ApiPreferences reach the local StandInChatServer with an
 * EnhancedAIService chat request, and that an entry with an empty name is left out. The server
 * runs only during each test.
 */
package com.ai.assistance.operit.api.chat

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ApiProviderType
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomHeadersTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()

    @Before fun setUp() { server.start() }
    @After fun tearDown() { server.stop() }

    @Test
    fun savedCustomHeadersReachTheModelServerWithEachChatRequest() = runBlocking {
        val manager = ModelConfigManager(context)
        val id = manager.createConfig("headers")
        // A fresh config points at the local server with the generic OpenAI provider. The
        // positional values after it are passed as they stand.
        manager.updateApiSettingsFull(id, "k", server.endpoint, "stand-in-model", ApiProviderType.OPENAI_GENERIC,
            0, 4, 4, 4096, false, false, false, false, false, false)
        val preferences = ApiPreferences.getInstance(context)
        // A JSON map of header name to value. The entry with the empty name must not be sent.
        preferences.saveCustomHeaders("""{"X-Team":"blue","":"dropped"}""")
        try {
            val service = EnhancedAIService(context).apply { configId = id }
            // Collecting the whole flow lets the request finish before the recorded headers are
            // read.
            service.sendMessage("hi", emptyList(), enableTools = false).collect { }
            val headers = server.seenHeaders.last()
            assertEquals("blue", headers["x-team"])
            assertFalse(headers.containsKey(""))
        } finally {
            // Runs even when an assertion fails, so the shared preferences instance does not keep
            // sending this header in later tests.
            preferences.saveCustomHeaders("{}")
        }
    }
}
