/*
 * Runs the quick plugin creator end to end against the chat server from StandInChatServer.
 * requestQuickPlugin sends a requirement through the configured model and returns the package
 * name. runQuickPluginCreatorSetupAndPublishResult then imports and enables that package,
 * reporting its result, running state and progress through callbacks. The new tool is called
 * through AIToolHandler, and a second request whose reply holds no script must throw and leave
 * setup failing.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuickPluginCreatorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()

    /**
     * The chat server is started before and stopped after each test, so model calls reach a
     * running server.
     */
    @Before fun setUp() { server.start() }

    @After fun tearDown() { server.stop() }

    // The requirement goes through the chat service to the stand-in model; the package
    // script of its (echoed) reply is imported, enabled and its tool runs. A reply without a script
    // imports nothing.
    @Test
    fun requirementBecomesAnEnabledPlugin() = runBlocking {
        // Points the default model config at the server's endpoint with a test key, so
        // requestQuickPlugin's chat call goes there.
        ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
        val toolHandler = AIToolHandler.getInstance(context)
        val packageManager = toolHandler.getOrCreatePackageManager()
        var running = false
        var published: ToolResult? = null
        val messages = mutableListOf<String>()
        // The script sits in a js code fence. The server echoes the requirement, so this text is
        // the reply the package is taken from.
        val requirement = "A greeting tool.\n```js\n/* METADATA\n{\"name\": \"quick_hello\", \"description\": \"Greets\", " +
            "\"tools\": [{\"name\": \"greet\", \"description\": \"Greets someone\", \"parameters\": [{\"name\": \"who\", \"description\": \"name\"}]}]}\n*/\n" +
            "function greet(params) { return 'Hello ' + params.who; }\n```"
        assertEquals("quick_hello", requestQuickPlugin(context, requirement))
        // The lambdas record the running flag, the published result and each progress message.
        // running must end false, and published must equal the returned result.
        val result = runQuickPluginCreatorSetupAndPublishResult(context, packageManager, toolHandler, { running = it }, { published = it }) { messages += it }
        assertTrue(result.error, result.success)
        assertEquals(result, published)
        assertFalse(running)
        assertTrue(packageManager.isPackageEnabled("quick_hello"))
        // Tool names take the form package:tool, and who = Ada makes greet return "Hello Ada".
        val greeting = toolHandler.executeTool(AITool("quick_hello:greet", listOf(ToolParameter("who", "Ada"))))
        assertEquals("Hello Ada", greeting.result.toString())

        assertTrue(runCatching { requestQuickPlugin(context, "no code here") }.isFailure)
        // After the failed request there is no script to import, so setup fails and its error is
        // also the last progress message sent.
        val empty = runQuickPluginCreatorSetupAndPublishResult(context, packageManager, toolHandler, { running = it }, { published = it }) { messages += it }
        assertFalse(empty.success)
        assertEquals(empty.error, messages.last())
    }
}
