/*
 * Drives the terminal through the whole app from MainActivity: the menu, the Toolbox entry, then
 * the Terminal item. The first-launch preference is set beforehand to choose between the home
 * screen and the setup screen. The tests wait on the TerminalManager singleton's state. They check
 * that tapping another tab's title switches sessions, and that the setup screen's package check
 * sends nothing through a session. @After closes every leftover session.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalFromStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so the activity is read only after the rule has launched it.
     */
    private val manager get() = TerminalManager.getInstance(composeRule.activity)

    @After
    fun closeAll() = runBlocking {
        manager.terminalState.value.sessions.forEach { manager.closeSession(it.id) }
    }

    private fun openTerminal(firstLaunch: Boolean) {
        // commit() writes synchronously, so the flag is stored before the terminal screen opens
        // and reads it.
        composeRule.activity.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_launch", firstLaunch).commit()
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        // Moves the Compose test clock a second ahead so navigation finishes before the next tap.
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.onNodeWithText("Terminal").performClick()
        composeRule.mainClock.advanceTimeBy(1_000)
    }

    /**
     * Waits up to 15 seconds for the condition, letting Compose settle between checks.
     */
    private fun waitFor(what: () -> Boolean) = composeRule.waitUntil(15_000) { what() }

    // Tapping another session's title switches to it; it does not ask to close it.
    @Test
    fun tappingAnotherTabsTitleSwitchesToIt() {
        openTerminal(firstLaunch = false)
        waitFor { manager.terminalState.value.currentSession?.initState?.name == "READY" }
        val first = manager.terminalState.value.currentSession!!
        composeRule.onNodeWithContentDescription("New session").performClick()
        // The new session becomes current, so the first one is no longer selected.
        waitFor { manager.terminalState.value.sessions.size == 2 && manager.terminalState.value.currentSessionId != first.id }
        // Two close buttons mean both tabs are laid out, so the first tab's title can be tapped.
        waitFor { composeRule.onAllNodesWithContentDescription("Close session").fetchSemanticsNodes().size == 2 }
        // Near the title's end, next to its close box.
        composeRule.onNodeWithText(first.title).performTouchInput { click(centerRight - Offset(2f, 0f)) }
        // Selection moves back to the first session.
        waitFor { manager.terminalState.value.currentSessionId == first.id }
        // No Delete button on screen means no close confirmation was opened.
        composeRule.onAllNodesWithText("Delete").assertCountEquals(0)
    }

    // The setup screen shows each package's status without running the check in a session.
    @Test
    fun setupChecksPackagesWithoutASession() {
        // A thread-safe list, because the collector adds from Dispatchers.Default while the test
        // thread reads.
        val sessionOutput = java.util.concurrent.CopyOnWriteArrayList<String>()
        val events = manager.commandExecutionEvents
        // Records every output chunk from any session while the setup screen runs its check.
        val watcher = CoroutineScope(Dispatchers.Default).launch { events.collect { sessionOutput += it.outputChunk } }
        openTerminal(firstLaunch = true)
        waitFor { composeRule.onAllNodesWithText("Environment setup").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Basic tools").performClick()
        // At least four nodes reading exactly "installed" or "not installed" means the Basic tools
        // statuses have been shown.
        waitFor { composeRule.onAllNodes(hasText("installed") or hasText("not installed")).fetchSemanticsNodes().size >= 4 }
        watcher.cancel()
        // A chunk containing git= would appear here only if the check had gone through a session.
        assertEquals(emptyList<String>(), sessionOutput.filter { "git=" in it })
    }
}
