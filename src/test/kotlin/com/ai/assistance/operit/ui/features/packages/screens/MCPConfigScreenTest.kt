/*
 * Drives the app's MCP tab under Robolectric with a Compose rule on MainActivity. It checks that
 * adding, editing, deploying, JSON-merging and uninstalling MCP servers in the UI reach the saved
 * MCPLocalServer config, MCPRepository and the AIToolHandler tool list. Most tests seed a server
 * directly through MCPLocalServer or MCPRepository, then open Packages and then the MCP tab from
 * the drawer. They then poll with waitUntil until the UI or those singletons show the expected
 * result. The server from StandInMcpServer supplies the endpoint that remote servers connect to,
 * and its tools echo and add are what deploys are expected to register.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.api.CreateIssueRequest
import com.ai.assistance.operit.data.api.GitHubApiService
import com.ai.assistance.operit.stubs.market.StandInMarketServer
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import kotlinx.coroutines.runBlocking
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import com.ai.assistance.operit.stubs.mcp.StandInMcpServer
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MCPConfigScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()
    /**
     * JUnit builds a new test instance for each test method, so each test starts its own server
     * here, and the After method stops it again.
     */
    private val server = StandInMcpServer().start()

    @After
    fun stop() = server.stop()

    /**
     * Advances the Compose main clock by 1000 ms and then waits for idle, so delayed effects and
     * animations run before the next lookup. Nearly every click is followed by this.
     */
    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * Polls for up to 10 s, settling on each pass, until at least one node shows the text.
     * substring = true also matches text that only contains it, such as an endpoint inside the
     * shown config. A timeout throws and fails the test.
     */
    private fun waitForText(text: String, substring: Boolean = false) = composeRule.waitUntil(10_000) {
        settle()
        composeRule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The clickable Packages item is chosen with hasClickAction so that other nodes showing the
     * same word do not match. The steps that follow expect the MCP tab left open here.
     */
    private fun openMcpTab() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("MCP").performClick()
        settle()
    }

    /**
     * Writes a remote plugin and its URL straight into the activity's MCPLocalServer, so the MCP
     * tab lists it on opening. The id is the key the assertions later read from
     * mcpConfig.value.mcpServers.
     */
    private fun addRemote(id: String, name: String, endpoint: String) = MCPLocalServer.getInstance(composeRule.activity).addOrUpdatePlugin(
        MCPLocalServer.PluginMetadata(id = id, name = name, type = "remote", endpoint = endpoint),
        MCPLocalServer.ServerConfig(url = endpoint)
    )

    // A server row's menu edits the remote server, shows its config, and deploys it after a confirm.
    @Test
    fun serverRowMenuEditsShowsConfigAndDeploys() {
        // This starting endpoint differs from the server's, so the assertion after saving proves
        // the edit replaced it.
        addRemote("row_tools", "Row Tools", "http://127.0.0.1:9/mcp")
        openMcpTab()
        waitForText("Row Tools")
        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("Edit").performClick()
        settle()
        // Only the text field labelled Endpoint URL matches. Replacement clears the old URL rather
        // than appending to it.
        composeRule.onNode(hasSetTextAction() and hasText("Endpoint URL")).performTextReplacement(server.endpoint)
        composeRule.onNodeWithText("Mcp save").performClick()
        settle()
        val local = MCPLocalServer.getInstance(composeRule.activity)
        // getValue throws if row_tools is missing, so this also checks that the id survived the
        // edit.
        assertEquals(server.endpoint, local.mcpConfig.value.mcpServers.getValue("row_tools").url)

        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("Pkg plugin config open action").performClick()
        // The config view must show the new endpoint, so the saved edit is visible in the UI as
        // well as in the config.
        waitForText(server.endpoint, substring = true)
        // Deploy asks for confirmation first, and tools only appear after Mcp confirm is clicked.
        composeRule.onNodeWithText("Mcp deploy").performClick()
        settle()
        composeRule.onNodeWithText("Mcp confirm").performClick()
        // Tool names take the form plugin id, colon, tool name. row_tools:echo can only appear if
        // the deploy connected to the edited endpoint.
        composeRule.waitUntil(10_000) { settle(); "row_tools:echo" in AIToolHandler.getInstance(composeRule.activity).getAllToolNames() }
        assertTrue(local.isPluginRuntimeReady("row_tools"))
    }

    // An uninstall's result is titled as an uninstall; a JSON merge leaves the name field empty.
    @Test
    fun uninstallResultIsNamedAndJsonMergeClearsTheName() {
        addRemote("gone", "Gone Tools", server.endpoint)
        openMcpTab()
        waitForText("Gone Tools")
        // The delete button leads straight to the result dialog, with no confirm step waited for
        // in between.
        composeRule.onNodeWithContentDescription("Pkg delete").performClick()
        waitForText("Mcp uninstall success")
        // The result text carries the plugin id, gone.
        composeRule.onNodeWithText("Mcp uninstall gone").assertExists()
        composeRule.onNodeWithText("Mcp ok").performClick()
        settle()

        // The add dialog's Remote form gets a Name typed in before the switch to JSON, so the
        // later check can show whether the merge cleared it.
        composeRule.onNodeWithContentDescription("Mcp add").performClick()
        settle()
        composeRule.onNodeWithText("Remote").performClick()
        composeRule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Leftover")
        composeRule.onNodeWithText("JSON").performClick()
        settle()
        // With the JSON form open, hasSetTextAction alone must match a single field, the JSON
        // editor.
        composeRule.onNode(hasSetTextAction()).performTextInput("""{"mcpServers": {"merged": {"url": "${server.endpoint}"}}}""")
        composeRule.onNodeWithText("Mcp merge config").performClick()
        // merged is the key from the pasted JSON, and the new row is listed under it.
        waitForText("merged")
        // The row shows on the merge; the dialog closes only after the installed list is re-read.
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Mcp merge config").fetchSemanticsNodes().isEmpty() }
        // The dialog is reopened to see whether the Remote form kept its old input after the
        // merge.
        composeRule.onNodeWithContentDescription("Mcp add").performClick()
        settle()
        composeRule.onNodeWithText("Remote").performClick()
        settle()
        // The Name field must not contain Leftover. A dialog that kept its earlier state fails
        // here.
        composeRule.onNode(hasSetTextAction() and hasText("Name")).assert(hasText("Leftover", substring = true).not())
    }

    // Uninstalling a deployed server from its row unregisters its tools from the tool handler.
    @Test
    fun uninstalledServerLeavesNoToolsBehind() {
        addRemote("harbor_tools", "Harbor Tools", server.endpoint)
        val handler = AIToolHandler.getInstance(composeRule.activity)
        // registerTools is a suspend call, and runBlocking waits for it so the tool list is filled
        // before the UI opens, bypassing the screen's deploy path.
        runBlocking { MCPRepository.getInstance(composeRule.activity).registerTools("harbor_tools", handler) }
        // Confirms that the setup registered the server's add tool, so the check after the
        // uninstall means something.
        assertTrue("harbor_tools:add" in handler.getAllToolNames())
        openMcpTab()
        waitForText("Harbor Tools")
        composeRule.onNodeWithContentDescription("Pkg delete").performClick()
        waitForText("Mcp uninstall success")
        // The harbor_tools: prefix limits the check to this plugin's tools, so tools from other
        // sources do not affect it.
        assertEquals(emptyList<String>(), handler.getAllToolNames().filter { it.startsWith("harbor_tools:") })
    }

    // The MCP tab opens the market; a plugin's page shows its details and installs it.
    @Test
    fun mcpMarketOpensFromTheTabAndInstallsAPlugin() {
        // This market server is separate from the MCP server. It is stopped in finally, so a
        // failed wait does not leave it running.
        val market = StandInMarketServer().start()
        try {
            val app = composeRule.activity.application
            // Sends this service instance's GitHub calls to the market server.
            val gitHub = GitHubApiService(app).apply { baseUrl = market.gitHubBaseUrl }
            runBlocking {
                // getOrThrow turns a failed sign-in or issue creation into a test failure before
                // any UI step runs.
                MCPMarketViewModel(app).signIn("bob").getOrThrow()
                // The issue titled Echo is the market listing. Its body holds the description
                // shown on the plugin page and the MCP server's endpoint.
                gitHub.createIssue(MCPMarketViewModel.REPO_OWNER, MCPMarketViewModel.REPO_NAME,
                    CreateIssueRequest("Echo", "Echoes text\n\n**Endpoint:** ${server.endpoint}")).getOrThrow()
            }
            openMcpTab()
            composeRule.onNodeWithContentDescription("MCP market").performClick()
            waitForText("Echo")
            composeRule.onNodeWithText("Echo").performClick()
            waitForText("Echoes text")
            composeRule.onNodeWithText("Install").performClick()
            // Installing must store the plugin under the id echo in the saved config.
            composeRule.waitUntil(10_000) { settle(); "echo" in MCPLocalServer.getInstance(app).mcpConfig.value.mcpServers }
        } finally {
            market.stop()
        }
    }

    /**
     * Adds a remote server through the UI form and checks that it is saved enabled and that its
     * tools are listed. The navigation repeats openMcpTab step by step.
     */
    @Test
    fun remoteServerIsAddedAndItsToolsAreListed() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("MCP").performClick()
        settle()
        composeRule.onNodeWithContentDescription("Mcp add").performClick()
        settle()
        composeRule.onNodeWithText("Remote").performClick()
        settle()
        composeRule.onNode(hasSetTextAction() and hasText("Endpoint URL")).performTextInput(server.endpoint)
        composeRule.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Local Tools")
        // Connect saves the server, and its row then shows the typed name.
        composeRule.onNodeWithText("Connect").performClick()
        waitForText("Local Tools")
        // The name Local Tools is expected to give the id local_tools, so this lookup checks both
        // the save and the id it was stored under.
        assertTrue(MCPLocalServer.getInstance(composeRule.activity).isServerEnabled("local_tools"))

        // The row's centre lies on its buttons on a narrow screen: click the name itself.
        composeRule.onNodeWithText("Local Tools", useUnmergedTree = true).performClick()
        // echo and add are the server's tools. They must both show once the row is opened.
        waitForText("echo")
        composeRule.onNodeWithText("add").assertExists()
    }

    // From a server row, its details open, and its environment variables are edited and saved.
    @Test
    fun serverDetailsOpenAndAnEnvironmentVariableIsSaved() {
        val local = MCPLocalServer.getInstance(composeRule.activity)
        // Seeds the server directly, as addRemote does, so the test starts with a listed row.
        local.addOrUpdatePlugin(
            MCPLocalServer.PluginMetadata(id = "env_tools", name = "Env Tools", type = "remote", endpoint = server.endpoint),
            MCPLocalServer.ServerConfig(url = server.endpoint)
        )
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("MCP").performClick()
        waitForText("Env Tools")
        // Clicking the name opens the server's details, and echo showing means its tools loaded.
        composeRule.onNodeWithText("Env Tools", useUnmergedTree = true).performClick()
        waitForText("echo")
        // Closing the details brings the row's environment button back into reach.
        composeRule.onNodeWithText("Pkg close").performClick()
        settle()

        composeRule.onNodeWithContentDescription("Mcp manage env variables").performClick()
        settle()
        composeRule.onNode(hasSetTextAction() and hasText("Mcp variable name label")).performTextInput("API_KEY")
        composeRule.onNode(hasSetTextAction() and hasText("Mcp variable value label")).performTextInput("secret")
        // Mcp add puts the pair into the dialog's list, and it is only stored when Mcp save is
        // clicked.
        composeRule.onNodeWithText("Mcp add").performClick()
        settle()
        composeRule.onNodeWithText("Mcp save").performClick()
        settle()
        // Map equality requires exactly one stored variable with the typed value.
        assertEquals(mapOf("API_KEY" to "secret"), local.getServerEnvironment("env_tools"))
    }
}
