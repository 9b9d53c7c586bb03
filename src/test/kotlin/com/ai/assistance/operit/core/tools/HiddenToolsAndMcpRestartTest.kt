/*
 * Two tool-handler checks. First, a JavaScript package declaring a tool greet in a METADATA
 * comment is installed and enabled. loadHiddenToolCatalog then lists it as "hidden_pkg:greet" with
 * its English description and parameter names, and a character-card access limited to another
 * package hides it. Second, an MCP config with a reachable StandInMcpServer and a command-based
 * server is merged in. restart_mcp_with_logs reports each server and fails overall, and the
 * reachable server's tools are registered.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.preferences.ResolvedCharacterCardToolAccess
import com.ai.assistance.operit.stubs.mcp.StandInMcpServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HiddenToolsAndMcpRestartTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)

    @Test
    fun enabledPackageToolsAreListedInTheHiddenCatalogAsTheCardAllows() {
        val manager = handler.getOrCreatePackageManager()
        val file = File(context.cacheDir, "hidden_pkg.js").apply {
            writeText(
                """
                /* METADATA
                {"name": "hidden_pkg", "description": "Hidden",
                 "tools": [{"name": "greet", "description": {"en": "Greets", "zh": "问候"}, "parameters": [{"name": "who", "description": "x", "type": "string"}]}]}
                */
                function greet(params) { return "hi " + params.who; }
                """.trimIndent()
            )
        }
        manager.addPackageFileFromExternalStorage(file.path)
        assertTrue(manager.enablePackage("hidden_pkg"))

        // With no card access passed, the enabled package's tool is listed, and useEnglish selects
        // the "en" description.
        val catalog = runBlocking { handler.loadHiddenToolCatalog(context, null, useEnglish = true) }
        val entry = catalog.single { it.name == "hidden_pkg:greet" }
        assertEquals("Greets", entry.description)
        assertEquals(listOf("who"), entry.parameters)

        // allowedTools names only other_pkg, so hidden_pkg's tools are left out even though the
        // package is enabled.
        val limited = ResolvedCharacterCardToolAccess("card", enabled = true, allowedTools = setOf("other_pkg"))
        assertTrue(runBlocking { handler.loadHiddenToolCatalog(context, limited, useEnglish = true) }.none { it.packageName == "hidden_pkg" })
    }

    @Test
    fun restartMcpToolReconnectsEnabledServersAndReportsEachOne() {
        val server = StandInMcpServer().start()
        try {
            // The merged config names two servers: calc, reached by URL, and gone, started by a
            // command that fails to start.
            MCPLocalServer.getInstance(context).mergeConfigJson(
                """{"mcpServers": {"calc": {"url": "${server.endpoint}"}, "gone": {"command": "node gone.js"}}}"""
            )
            val result = runBlocking { handler.executeTool(AITool("restart_mcp_with_logs", emptyList())) }

            val log = result.result.toString()
            // The log is passed as the assertion message so it is printed if the check fails.
            assertTrue(log, log.contains("calc: started, 2 tools"))
            assertTrue(log, log.contains("gone: failed to start"))
            // One failed server makes the whole result unsuccessful, even though calc started.
            assertFalse(result.success)
            // calc's tools are registered with the server name as a prefix, e.g. "calc:add".
            assertTrue(handler.getAllToolNames().contains("calc:add"))
        } finally {
            // Stops the server even when an assertion fails.
            server.stop()
        }
    }
}
