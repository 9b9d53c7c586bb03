/*
 * Checks that tools from a configured MCP server can be called by name through the general
 * AIToolHandler. The server is added by config merge, and registerTools puts its tools in the
 * handler under names prefixed with the server id. Calls then pass string parameters that are
 * converted to what each tool's schema wants. Once the server stops, a call reports failure in its
 * result.
 */
package com.ai.assistance.operit.data.mcp

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.stubs.mcp.StandInMcpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCPToolRegistrationTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun serverToolsAreCalledByNameThroughTheToolHandler() = runBlocking {
        // The server is started inside the test, and the finally block stops it even when an
        // assertion fails.
        val server = StandInMcpServer().start()
        try {
            MCPLocalServer.getInstance(context).mergeConfigJson("""{"mcpServers": {"calc": {"url": "${server.endpoint}"}}}""")
            val handler = AIToolHandler.getInstance(context)
            // Each registered name is the server id, a colon and the tool name.
            val names = MCPRepository.getInstance(context).registerTools("calc", handler)
            assertEquals(setOf("calc:echo", "calc:add"), names.toSet())
            // Both values are passed as strings, yet the result is 42 rather than the "240" that
            // joining text would give, so they reach the tool as numbers.
            val sum = handler.executeTool(AITool("calc:add", listOf(ToolParameter("a", "2"), ToolParameter("b", "40"))))
            assertEquals("42", sum.result.toString())
            // Text that only looks like a number stays text when the tool wants a string.
            assertEquals("hi 7", handler.executeTool(AITool("calc:echo", listOf(ToolParameter("text", "hi 7")))).result.toString())
            server.stop()
            // With the server down, the handler returns an unsuccessful result rather than
            // throwing.
            assertFalse(handler.executeTool(AITool("calc:echo", listOf(ToolParameter("text", "x")))).success)
        } finally {
            // Stops the server on every path, including when the stop above was skipped by an
            // earlier failed assertion.
            server.stop()
        }
    }
}
