/*
 * Tests TerminalScreen and ComputerScreen in a bare Compose host, waiting on the state of the
 * TerminalManager singleton. setScreen writes the first-launch flag before setting content, and
 * the flag decides whether the home screen or the setup screen appears. Tests type into the field
 * tagged terminal_input, press Run, then wait for text in the semantics tree. Other tests cover
 * session tabs and their close confirmation, the interrupt button, skipping setup, and the
 * computer view. @After closes every remaining session.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.main.TerminalScreen
import com.ai.assistance.operit.terminal.rememberTerminalEnv
import com.ai.assistance.operit.ui.features.chat.webview.computer.ComputerScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalScreenTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = TerminalManager.getInstance(context)

    @After
    fun closeAll() = runBlocking {
        manager.terminalState.value.sessions.forEach { manager.closeSession(it.id) }
    }

    /**
     * Writes the flag before composing, so the screen reads the intended value when it starts.
     */
    private fun setScreen(firstLaunch: Boolean) {
        context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_launch", firstLaunch).commit()
        composeRule.setContent {
            // Update checking on entry is turned off for these tests.
            TerminalScreen(env = rememberTerminalEnv(manager), checkUpdatesOnEnter = false)
        }
    }

    private fun waitFor(what: () -> Boolean) = composeRule.waitUntil(15_000) { what() }

    /**
     * Counts tabs by their close buttons, which show only while there are two or more sessions, so
     * a single session counts as 0.
     */
    private fun tabCount() = composeRule.onAllNodesWithContentDescription("Close session").fetchSemanticsNodes().size

    @Test
    fun homeRunsCommandsAndManagesSessionTabs() {
        setScreen(firstLaunch = false)
        waitFor { manager.terminalState.value.currentSession?.initState?.name == "READY" }
        val firstTitle = manager.terminalState.value.currentSession!!.title
        composeRule.onNodeWithText(firstTitle).assertExists()

        composeRule.onNodeWithTag("terminal_input").performTextInput("echo hello")
        composeRule.onNodeWithContentDescription("Run").performClick()
        // A node holding both the typed command after the $ prompt and its hello output means the
        // command was shown and ran.
        waitFor { composeRule.onAllNodes(hasText("hello", substring = true).and(hasText("\$ echo", substring = true))).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithTag("terminal_input").performTextInput("ls /")
        composeRule.onNodeWithContentDescription("Run").performClick()
        // usr is expected among the root directory entries that ls / prints.
        waitFor { composeRule.onAllNodes(hasText("usr", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        // One session: no close button. A second tab brings close buttons on both.
        assertEquals(0, tabCount())
        composeRule.onNodeWithContentDescription("New session").performClick()
        waitFor { manager.terminalState.value.sessions.size == 2 }
        waitFor { tabCount() == 2 }

        // Closing asks first; cancel keeps the session, delete closes it.
        composeRule.onAllNodesWithContentDescription("Close session")[1].performClick()
        composeRule.onNodeWithText("Cancel").performClick()
        // Cancel leaves both sessions open.
        assertEquals(2, manager.terminalState.value.sessions.size)
        composeRule.onAllNodesWithContentDescription("Close session")[1].performClick()
        composeRule.onNodeWithText("Delete").performClick()
        waitFor { manager.terminalState.value.sessions.size == 1 }
        // With one session left, the close buttons disappear again.
        waitFor { tabCount() == 0 }
        composeRule.onNodeWithText(firstTitle).assertExists()
    }

    @Test
    fun interruptStopsTheRunningCommand() {
        setScreen(firstLaunch = false)
        waitFor { manager.terminalState.value.currentSession?.initState?.name == "READY" }
        composeRule.onNodeWithTag("terminal_input").performTextInput("sleep 30")
        composeRule.onNodeWithContentDescription("Run").performClick()
        // Read after Run, so this is the session running sleep.
        val id = manager.terminalState.value.currentSessionId!!
        // Wait until the shell has started sleep.
        waitFor { manager.sessionManager.runtimes[id]!!.pty.process.toHandle().descendants().count() > 0 }
        composeRule.onNodeWithContentDescription("Interrupt").performClick()
        // isCommandRunning turns false once the interrupt ends the command.
        waitFor { manager.terminalState.value.currentSession?.isCommandRunning == false }
        // The screen shows ^C for the interrupt.
        composeRule.onNode(hasText("^C", substring = true)).assertExists()
    }

    @Test
    fun firstLaunchOpensSetupAndSkipLeadsHome() {
        setScreen(firstLaunch = true)
        // This test uses its own 10 second wait instead of waitFor.
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasText("Environment setup")).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithText("Skip").performClick()
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasContentDescription("New session")).fetchSemanticsNodes().isNotEmpty()
        }
        val prefs = context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE)
        // Skip clears the first-launch flag, so later opens go to the home screen.
        assertEquals(false, prefs.getBoolean("is_first_launch", true))
    }

    @Test
    fun computerViewHostsTheTerminal() {
        context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_launch", false).commit()
        // ComputerScreen is given no manager, yet the test waits on this singleton's session, so
        // both use the same TerminalManager instance.
        composeRule.setContent { ComputerScreen() }
        waitFor { manager.terminalState.value.currentSession?.initState?.name == "READY" }
        composeRule.onNodeWithTag("terminal_input").performTextInput("echo from-computer")
        composeRule.onNodeWithContentDescription("Run").performClick()
        // The leading newline matches the output line itself, not the prompt line where
        // from-computer follows echo.
        waitFor { composeRule.onAllNodes(hasText("\nfrom-computer", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }
}
