/*
 * Builds and runs a workflow only by clicking through MainActivity on a Robolectric screen of
 * fixed size. The test opens Workflows from the drawer, creates a workflow, adds a plain node and
 * an execute node that runs write_file, connects them, and runs the workflow from its manual
 * trigger. It checks the written file and the execution log. The helpers type and addNode find
 * inputs by their label text and wait for each new node to show before the next step.
 */
package com.ai.assistance.operit.ui.features.workflow

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifiers fix a 411 by 891 dp screen for every test in the class, so the Compose layout is
 * measured the same way each run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WorkflowClickThroughTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Finds the one editable node whose text contains the label and types into it. onNode fails if
     * no node or more than one node matches.
     */
    private fun type(label: String, text: String) =
        composeRule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * Opens the add-node dialog, chooses the execute type only when asked, names the node, and
     * lets `fill` enter more fields. It then confirms and waits up to 10 s for a node with that
     * name to appear.
     */
    private fun addNode(name: String, execute: Boolean, fill: () -> Unit = {}) {
        composeRule.onNodeWithContentDescription("Workflow node dialog title add").performClick()
        if (execute) composeRule.onNodeWithText("Workflow node type execute").performClick()
        type("Workflow node name label", name)
        fill()
        composeRule.onNodeWithText("Confirm").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
    }

    // From the start: create a workflow, add a manual trigger and an execute node
    // that runs write_file, connect them, run it, see each node's state and the log.
    @Test
    fun createConnectAndRunAWorkflowFromTheStart() {
        // write_file is told to write here, and the test reads the file back at the end.
        val out = File(composeRule.activity.filesDir, "wf-out.txt")
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Workflows") and hasClickAction()).performClick()
        // Moves the Compose test clock on one second so the move to the Workflows screen can
        // settle before the next click.
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.onNodeWithContentDescription("Workflow open action menu").performClick()
        composeRule.onNodeWithText("Workflow new").performClick()
        type("Workflow name", "Daily")
        composeRule.onNodeWithText("Workflow action create").performClick()
        // The editor of the new workflow is ready once its manual trigger shows.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Workflow trigger manual").fetchSemanticsNodes().isNotEmpty() }

        addNode("Start", execute = false)
        addNode("Write", execute = true) {
            composeRule.onNodeWithTag("workflow_tool_name").performTextInput("write_file")
            // Each tap on the last "Workflow param name label" node adds a parameter row. Rows are
            // tagged from 0, so the first row's fields are key_0 and value_0. The button is
            // scrolled into view first because it can be below the visible area.
            composeRule.onAllNodesWithText("Workflow param name label").onLast().performScrollTo().performClick()
            composeRule.onNodeWithTag("workflow_param_key_0").performTextInput("path")
            composeRule.onNodeWithTag("workflow_param_value_0").performTextInput(out.absolutePath)
            composeRule.onAllNodesWithText("Workflow param name label").onLast().performScrollTo().performClick()
            composeRule.onNodeWithTag("workflow_param_key_1").performTextInput("content")
            composeRule.onNodeWithTag("workflow_param_value_1").performTextInput("hello")
        }

        // Selects Start, picks the connect action, and confirms in the dialog. The link is made
        // once "→ Write" shows.
        composeRule.onNodeWithText("Start").performClick()
        composeRule.onNodeWithText("Workflow create connection").performClick()
        composeRule.onNodeWithContentDescription("Workflow create connection").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("→ Write").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Workflow close").performClick()

        composeRule.onNode(hasText("Workflow trigger manual") and hasClickAction()).performClick()
        // Running from the manual trigger marks each node that succeeds. Both nodes, Start and
        // Write, must reach success, within 20 s.
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("Workflow node success").fetchSemanticsNodes().size == 2 }
        // The file content shows the write_file tool actually ran, with the parameters typed
        // above.
        assertEquals("hello", out.readText())

        composeRule.onNodeWithContentDescription("Workflow execution log title").performClick()
        composeRule.onNodeWithText("Workflow execution success").assertExists()
    }
}
