/*
 * Opens single toolbox tools in MainActivity and checks one behaviour of each: shell command
 * output and exit codes, the tool tester's results, text-to-speech, a permission toggle that
 * reports a failure, and UI analysis of the current page. Every test starts with openTool, which
 * goes through drawer and Toolbox, scrolls the on-screen grid to the named card, taps it and
 * settles twice. Nodes are found by the exact labels the screens display, so changing those
 * strings breaks these lookups.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class ToolboxToolsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun openTool(name: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        settle()
        // the toolbox grid (the closed drawer's list lies off screen to the left)
        val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0f }
        // Scrolls the grid until the card with the given label is composed, so cards below the
        // fold can be tapped.
        composeRule.onNode(hasScrollAction() and onScreen).performScrollToNode(hasText(name))
        composeRule.onNodeWithText(name).performClick()
        settle()
        settle()
    }

    // Run a command; its output shows in the history, a failing one shows its exit code.
    @Test
    fun shellExecutorRunsCommands() {
        openTool("Shell executor")
        // The input field is found by its "Command" label text.
        composeRule.onNodeWithText("Command").performTextInput("echo hello-shell")
        composeRule.onNodeWithText("Execute").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("hello-shell").fetchSemanticsNodes().isNotEmpty() }
        // The history entry for the successful command shows "exit 0".
        composeRule.onNodeWithText("exit 0").assertExists()

        composeRule.onNodeWithText("Command").performTextInput("exit 3")
        composeRule.onNodeWithText("Execute").performClick()
        // The wait counts nodes showing "exit 3" and needs exactly one, the failed command's exit
        // code.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("exit 3").fetchSemanticsNodes().size == 1 }
    }

    // Run all tool tests; the file tools pass in order.
    @Test
    fun toolTesterRunsAllTests() {
        openTool("Tool tester")
        composeRule.onNodeWithText("Run all tests").performClick()
        composeRule.waitUntil(20_000) {
            composeRule.mainClock.advanceTimeBy(200)
            // Each check advances the clock 200 ms. The wait ends once at least six nodes read
            // "SUCCESS", within 20 s.
            composeRule.onAllNodesWithText("SUCCESS").fetchSemanticsNodes().size >= 6
        }
    }

    // The typed text goes to the speech engine.
    @Test
    fun textToSpeechSpeaksTheText() {
        openTool("Text to speech")
        composeRule.onNodeWithText("Tts input hint").performTextInput("hello there")
        composeRule.onNodeWithText("Tts play speech").performClick()
        composeRule.waitForIdle()
        // Robolectric records the last TextToSpeech the screen created, and its shadow keeps the
        // text last passed to it.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals("hello there", Shadows.shadowOf(tts).lastSpokenText)
    }

    // Pick this app and toggle a permission; `pm` is missing on the shell stand-in, so the error shows.
    @Test
    fun appPermissionsReportsPmFailure() {
        openTool("App permissions")
        // A small helper that waits up to 10 s for any node whose text contains the given string.
        val wait = { text: String ->
            composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        // The app's own package is expected in the tool's package list.
        wait("com.ai.assistance.operit")
        composeRule.onNodeWithText("com.ai.assistance.operit").performClick()
        // INTERNET is expected among this app's permissions. Tapping it attempts the toggle.
        wait("INTERNET")
        composeRule.onNodeWithText("INTERNET").performClick()
        // The failure is recognised by "not found" appearing anywhere in a node's text.
        wait("not found")
    }

    // UI analysis reads the page on screen through get_page_info.
    @Test
    fun uiDebuggerAnalysesTheCurrentPage() {
        openTool("UI debugger")
        // The analysis action is started from the button labelled UI_ANALYSIS.
        composeRule.onNodeWithText("UI_ANALYSIS").performClick()
        composeRule.waitUntil(10_000) {
            composeRule.mainClock.advanceTimeBy(200)
            // The result must name MainActivity as the activity on screen. The clock moves 200 ms
            // on each check.
            composeRule.onAllNodesWithText("Activity: com.ai.assistance.operit.ui.main.MainActivity", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
