/*
 * Checks that StrictToolCallTest puts the strict-tool-call-required message into its message state
 * when the chat server rejects tool names it did not list, and leaves the message empty otherwise.
 * probe starts a StandInChatServer in the requested mode and points a tool-calling ModelConfigData
 * at its endpoint. It then runs the check once with a provider built from that config and returns
 * the message text. The server is stopped in finally, even when the check throws.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.R
import com.ai.assistance.operit.api.chat.EnhancedAIService
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StrictToolCallProbeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun probe(strictServer: Boolean): String = runBlocking {
        val server = StandInChatServer(strictToolNames = strictServer).start()
        try {
            val config = ModelConfigData(id = "strict", name = "strict", apiEndpoint = server.endpoint, modelName = "stand-in-model", enableToolCall = true)
            val message = mutableStateOf("")
            // Dispatchers.Unconfined starts launched coroutines in the calling thread rather than
            // on a pool. The same scope fills both scope parameters of StrictToolCallTest.
            val scope = CoroutineScope(Dispatchers.Unconfined)
            StrictToolCallTest(config, scope, context, EnhancedAIService.createProvider(config), emptyList(), scope, message, mutableStateOf(false))()
            message.value
        } finally {
            server.stop()
        }
    }

    @Test
    fun anApiThatRejectsUnlistedToolsIsReportedAsNeedingStrictToolCalls() {
        assertEquals(context.getString(R.string.strict_tool_call_required), probe(strictServer = true))
        assertEquals("", probe(strictServer = false))
    }
}
