package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ai.assistance.operit.data.mcp.MCPLocalServer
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
    private val server = StandInMcpServer().start()

    @After
    fun stop() = server.stop()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        settle()
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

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
        composeRule.onNodeWithText("Connect").performClick()
        waitForText("Local Tools")
        assertTrue(MCPLocalServer.getInstance(composeRule.activity).isServerEnabled("local_tools"))

        // The row's centre lies on its buttons on a narrow screen: click the name itself.
        composeRule.onNodeWithText("Local Tools", useUnmergedTree = true).performClick()
        waitForText("echo")
        composeRule.onNodeWithText("add").assertExists()
    }

    // PKG-J21/J23: from a server row, its details open, and its environment variables are edited and saved.
    @Test
    fun serverDetailsOpenAndAnEnvironmentVariableIsSaved() {
        val local = MCPLocalServer.getInstance(composeRule.activity)
        local.addOrUpdatePlugin(
            MCPLocalServer.PluginMetadata(id = "env_tools", name = "Env Tools", type = "remote", endpoint = server.endpoint),
            MCPLocalServer.ServerConfig(url = server.endpoint)
        )
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("MCP").performClick()
        waitForText("Env Tools")
        composeRule.onNodeWithText("Env Tools", useUnmergedTree = true).performClick()
        waitForText("echo")
        composeRule.onNodeWithText("Pkg close").performClick()
        settle()

        composeRule.onNodeWithContentDescription("Mcp manage env variables").performClick()
        settle()
        composeRule.onNode(hasSetTextAction() and hasText("Mcp variable name label")).performTextInput("API_KEY")
        composeRule.onNode(hasSetTextAction() and hasText("Mcp variable value label")).performTextInput("secret")
        composeRule.onNodeWithText("Mcp add").performClick()
        settle()
        composeRule.onNodeWithText("Mcp save").performClick()
        settle()
        assertEquals(mapOf("API_KEY" to "secret"), local.getServerEnvironment("env_tools"))
    }
}
