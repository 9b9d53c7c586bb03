/*
 * Covers installing MCP plugins that are described by market issues, and editing a server's
 * environment variables through the dialog content. Issues are created through GitHubApiService on
 * the local server and loaded by MCPMarketViewModel.loadPluginIssues. installMCPFromIssue then
 * writes into MCPLocalServer's configuration, which the test reads back to check the result. The
 * second test drives MCPEnvironmentVariablesDialogContent with the Compose rule and checks both
 * the save callback's map and what the local server stored.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.api.CreateIssueRequest
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.data.mcp.InstallResult
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.screens.mcp.components.MCPEnvironmentVariablesDialogContent
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCPMarketInstallTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = StandInMarketServer().start()
    /**
     * Pointing this client at the server makes createIssue land on the same server that the view
     * model reads from.
     */
    private val gitHub = GitHubApiService(app).apply { baseUrl = server.gitHubBaseUrl }

    @After
    fun stop() = server.stop()

    /**
     * Signs in again on every call, then opens the issue under REPO_OWNER/REPO_NAME so
     * loadPluginIssues will list it. It returns the created issue, which is passed to
     * installMCPFromIssue.
     */
    private fun marketIssue(title: String, body: String) = runBlocking {
        MCPMarketViewModel(app).signIn("bob").getOrThrow()
        gitHub.createIssue(MCPMarketViewModel.REPO_OWNER, MCPMarketViewModel.REPO_NAME, CreateIssueRequest(title, body)).getOrThrow()
    }

    @Test
    fun pluginOfAMarketIssueInstallsFromItsRepositoryOrAsARemoteServer() = runBlocking {
        // The returned repository URL serves an mcp.json whose command is what the installed
        // server must end up with.
        val repoUrl = server.addRepositoryFile("bob", "files-mcp", "mcp.json", """{"command": "node index.js"}""")
        // The install data sits in bold-labelled lines of the body: a Repository and a Version
        // line here, and only an Endpoint line in the remote issue below.
        val local = marketIssue("Files", "Lists files\n\n**Repository:** $repoUrl\n\n**Version:** 0.3")
        val remote = marketIssue("Echo", "Echoes\n\n**Endpoint:** http://127.0.0.1:9/mcp")
        val viewModel = MCPMarketViewModel(app)
        viewModel.loadPluginIssues()
        // The expected order is the order in which the issues were created.
        assertEquals(listOf("Files", "Echo"), viewModel.pluginIssues.value.map { it.title })

        assertTrue(viewModel.installMCPFromIssue(local) is InstallResult.Success)
        assertTrue(viewModel.installMCPFromIssue(remote) is InstallResult.Success)
        val config = MCPLocalServer.getInstance(app).mcpConfig.value
        // As asserted, the repository-based server is keyed by the repository name and carries the
        // Version line as plugin metadata. The endpoint-based server is keyed by the lower-cased
        // issue title and gets a url instead of a command.
        assertEquals("node index.js", config.mcpServers.getValue("files-mcp").command)
        assertEquals("0.3", config.pluginMetadata.getValue("files-mcp").version)
        assertEquals("http://127.0.0.1:9/mcp", config.mcpServers.getValue("echo").url)

        // A body with none of the labelled lines must give an InstallResult.Error rather than a
        // Success.
        val broken = marketIssue("Nothing", "No install data here")
        assertTrue(viewModel.installMCPFromIssue(broken) is InstallResult.Error)
    }

    @Test
    fun environmentVariablesAreEditedAndSaved() {
        val localServer = MCPLocalServer.getInstance(app)
        localServer.setServerEnvironment("weather", mapOf("API_KEY" to "old", "REGION" to "eu"))
        // The dialog edits a snapshot list of the stored pairs; nothing is stored until the save
        // callback runs.
        val list = mutableStateListOf<Pair<String, String>>().apply { addAll(localServer.getServerEnvironment("weather").toList()) }
        val saved = mutableListOf<Map<String, String>>()
        composeRule.setContent {
            // The pending name "UNITS" and value "metric" are pre-filled, so pressing add appends
            // them without any typing. The save callback both stores the map and records it in
            // saved.
            MCPEnvironmentVariablesDialogContent(list, mutableStateOf("UNITS"), mutableStateOf("metric"), onDismiss = {}) { env ->
                localServer.setServerEnvironment("weather", env)
                saved += env
            }
        }
        // The steps are: delete API_KEY, add the pending pair, then save. The result must keep
        // REGION, drop API_KEY and gain UNITS.
        composeRule.onNodeWithContentDescription("Delete variable API_KEY").performClick()
        composeRule.onNodeWithText("Mcp add").performClick()
        composeRule.onNodeWithText("Mcp save").performClick()
        composeRule.waitForIdle()

        assertEquals(mapOf("REGION" to "eu", "UNITS" to "metric"), saved.single())
        assertEquals(mapOf("REGION" to "eu", "UNITS" to "metric"), localServer.getServerEnvironment("weather"))
        // The new variable must also appear in the plugin's config text, not only in the
        // environment map.
        assertTrue(localServer.getPluginConfig("weather").contains("UNITS"))
    }
}
