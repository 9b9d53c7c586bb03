/*
 * Tests MCPRepository with MCPLocalServer against a local StandInMcpServer. Merging a config JSON
 * adds server entries. A sync then marks only the URL server as installed, and a tool call on it
 * returns its result as text. The enabled flag is persisted. A URL where no server answers makes
 * listing and calling fail and marks the server not running.
 */
package com.ai.assistance.operit.data.mcp

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.stubs.mcp.StandInMcpServer
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCPRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInMcpServer().start()
    /**
     * Both are singletons shared with the other tests, so the config merged here stays across
     * tests.
     */
    private val local = MCPLocalServer.getInstance(context)
    private val repository = MCPRepository.getInstance(context)

    @After
    fun stop() = server.stop()

    @Test
    fun mergedConfigServerIsInstalledAndItsToolRuns() = runTest {
        // The config has one server with a url and one with only a command, and the merge returns
        // the ids of both.
        val ids = local.mergeConfigJson("""{"mcpServers": {"tools": {"url": "${server.endpoint}"}, "cli": {"command": "npx"}}}""")
        assertEquals(setOf("tools", "cli"), ids.toSet())
        repository.syncInstalledStatus()
        // After the sync, only the url-based server counts as installed.
        assertEquals(setOf("tools"), repository.installedPluginIds.value)
        // The arguments are given as a JSON object, and 2 + 40 comes back as the string "42".
        assertEquals("42", repository.callTool("tools", "add", """{"a": 2, "b": 40}"""))
        assertTrue(local.isServerEnabled("tools"))
        local.setServerEnabled("tools", false)
        // The flag is read back through getInstance again after the change.
        assertFalse(MCPLocalServer.getInstance(context).isServerEnabled("tools"))
    }

    @Test
    fun unreachableServerIsMarkedNotRunning() = runTest {
        // The test expects nothing to answer at this address.
        local.mergeConfigJson("""{"mcpServers": {"gone": {"url": "http://127.0.0.1:1/mcp"}}}""")
        assertTrue(runCatching { repository.listTools("gone") }.isFailure)
        // After the failed listTools call, the server is reported as not likely running.
        assertFalse(local.isServerLikelyRunning("gone"))
        assertTrue(runCatching { repository.callTool("gone", "nope", "{}") }.isFailure)
    }
}
