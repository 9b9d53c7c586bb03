package com.ai.assistance.operit.integrations.http

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.integrations.externalchat.ExternalChatResponseSanitizer
import com.ai.assistance.operit.services.ChatServiceCore
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebChatHttpBridgeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    /**
     * `SupervisorJob` keeps one failing child coroutine from cancelling the others. The whole
     * scope is cancelled in `tearDown`.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var core: ChatServiceCore
    private lateinit var bridge: WebChatHttpBridge

    @Before
    fun setUp() {
        server.start()
        runBlocking {
            ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            core = ChatServiceCore(context, scope)
            withTimeout(10_000) { core.apiConfigDelegate.activeChatModelConfig.first { it?.modelName == "stand-in-model" } }
        }
        bridge = WebChatHttpBridge(context, core)
    }

    @After
    fun tearDown() {
        bridge.shutdown()
        scope.cancel()
        server.stop()
    }

    /**
     * Returns the status code and body text. For codes of 400 and above,
     * `HttpURLConnection.getInputStream` throws, so the body is read from the error stream
     * instead. The Authorization header is sent only when a token is given.
     */
    private fun post(port: Int, body: String, token: String? = null): Pair<Int, String> {
        val connection = URL("http://127.0.0.1:$port/api/chat/messages").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // 30 s gives the bridge time to stream the whole model reply before the connection gives
        // up.
        connection.readTimeout = 30_000
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        val code = connection.responseCode
        val text = (if (code < 400) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() }
        return code to text
    }

    @Test
    fun postedMessageIsAnsweredWithAnSseStreamFromTheModelAndStoredInTheChat() {
        val chatId = runBlocking { core.createNewChat() }
        // Port 0 lets the bridge choose a port, and `start` returns the one in use. With an empty
        // token, the request below is accepted without an Authorization header.
        val port = bridge.start(0, "")

        val (code, body) = post(port, """{"message": "hi from outside", "chat_id": "$chatId"}""")

        assertEquals(200, code)
        // Each SSE event line reads "event: <name>"; these are the event names in the order sent.
        val events = body.lines().filter { it.startsWith("event: ") }.map { it.removePrefix("event: ") }
        assertEquals(listOf("start", "user_message"), events.take(2))
        assertTrue(body, events.contains("assistant_delta"))
        assertEquals(body, "assistant_done", events.last())
        assertTrue(body, body.lines().last { it.startsWith("data: ") }.contains("\"content\":\"Echo: hi from outside\""))
        // Both the posted message and the model reply are expected to be saved in the chat named
        // by `chat_id`.
        val stored = runBlocking { ChatHistoryManager.getInstance(context).getChatHistory(chatId) }!!.messages
        assertEquals(listOf("hi from outside", "Echo: hi from outside"), stored.map { it.content })
    }

    @Test
    fun requestsWithoutTheBearerTokenOrWithAnEmptyMessageAreRefused() {
        // With the token set to "secret", a request without the header gets 401. The second
        // request passes the token check, so its 400 comes from the blank message.
        val port = bridge.start(0, "secret")

        assertEquals(401, post(port, """{"message": "hi"}""").first)
        assertEquals(400, post(port, """{"message": "  "}""", token = "secret").first)
    }

    @Test
    fun aToolBlockSplitRightAfterItsBracketLeavesTheRestOfTheStreamedReply() {
        val deltas = runBlocking {
            // The tool tag is split so that its opening "<" ends the first chunk. The expected
            // output drops the whole block, held-back "<" included, and keeps the text on both
            // sides.
            ExternalChatResponseSanitizer.sanitizeStream(flowOf("Let me look. <", "tool name=\"read\"></tool>", "It is sunny."), returnToolStatus = false).toList()
        }
        assertEquals("Let me look. It is sunny.", deltas.joinToString(""))
    }

    // The input settings are read and partly changed through the bridge; the answer is
    // the state read back after the change (config-held max-context mode included).
    @Test
    fun inputSettingsAreReadAndUpdatedOverHttp() {
        val port = bridge.start(0, "")
        // Local helper for the input-settings endpoint; it fails the test on any status other than
        // 200.
        fun call(method: String, body: String?): String {
            val connection = URL("http://127.0.0.1:$port/api/chat/input-settings").openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.readTimeout = 10_000
            body?.let { b -> connection.doOutput = true; connection.outputStream.use { it.write(b.toByteArray()) } }
            assertEquals(200, connection.responseCode)
            return connection.inputStream.bufferedReader().use { it.readText() }
        }
        // 48.0 is the context length the test expects the settings to start with.
        assertTrue(call("GET", null).contains("\"context_length\":48.0"))

        // Fields are snake_case. `permission_level` goes in lowercase and is reported back as the
        // enum name in uppercase.
        val after = call("POST", """{"enable_tools": false, "enable_max_context_mode": true, "permission_level": "allow"}""")
        assertTrue(after, after.contains("\"enable_tools\":false") && after.contains("\"enable_max_context_mode\":true"))
        // With max-context mode on, the reported window size is expected to become 128.0.
        assertTrue(after, after.contains("\"current_window_size\":128.0") && after.contains("\"permission_level\":\"ALLOW\""))
        // The permission change must reach `ToolPermissionSystem`'s master switch, not just the
        // bridge's answer.
        runBlocking { assertEquals(PermissionLevel.ALLOW, ToolPermissionSystem.getInstance(context).getMasterSwitch()) }
        // Sets tools, max-context mode and permission level back so later tests start from the
        // same values.
        call("POST", """{"enable_tools": true, "enable_max_context_mode": false, "permission_level": "ask"}""")
    }
}
