/*
 * Checks that MainActivity shows the node tagged startup_progress while a configured MCP plugin is
 * loading, and that the node disappears once loading ends. A loopback ServerSocket accepts
 * connections but never writes, so a plugin whose URL points at it stays in its loading state
 * until the test closes the socket and every accepted client. The plugin entry has to be merged
 * before the activity launches. removePlugin in finally takes the entry out of the config again,
 * even if a wait times out.
 */
package com.ai.assistance.operit.ui.features.startup

import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartupPluginProgressTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    // The startup progress bar shows while an installed plugin loads, and goes when loading ends.
    @Test
    fun theStartupBarShowsWhileAnInstalledPluginLoads() {
        // A plugin server on 127.0.0.1 that takes the connection and never answers.
        val silent = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        // Accepted sockets are collected so they can all be closed later. The list is synchronized
        // because the accept thread and the test thread both touch it.
        val clients = mutableListOf<Socket>()
        // Port 0 picked a free port, and the backlog is 50. A daemon thread does not keep the JVM
        // alive. runCatching ends the accept loop without an error when close() makes accept()
        // throw.
        thread(isDaemon = true) { runCatching { while (true) silent.accept().let { synchronized(clients) { clients.add(it) } } } }
        // Registers a plugin named "silent" whose URL points at the socket's port and the /mcp
        // path.
        MCPLocalServer.getInstance(context).mergeConfigJson("""{"mcpServers": {"silent": {"url": "http://127.0.0.1:${silent.localPort}/mcp"}}}""")
        val bar = hasTestTag("startup_progress")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                // First wait: up to 10 s for at least one node carrying the progress tag.
                composeRule.waitUntil(10_000) { composeRule.onAllNodes(bar).fetchSemanticsNodes().isNotEmpty() }
                // Closing the listener and every accepted client makes the plugin's connection
                // end. The bar is then expected to disappear within 20 s.
                silent.close()
                synchronized(clients) { clients.forEach { it.close() } }
                composeRule.waitUntil(20_000) { composeRule.onAllNodes(bar).fetchSemanticsNodes().isEmpty() }
            }
        } finally {
            MCPLocalServer.getInstance(context).removePlugin("silent")
        }
    }
}
