package com.ai.assistance.operit.ui.features.workflow

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class WorkflowTemplatesTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // The eight built-in templates are offered; Logic AND makes a workflow whose AND node runs.
    @Test
    fun builtInTemplateCreatesAWorkflowThatRuns() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Workflows") and hasClickAction()).performClick()
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.onNodeWithContentDescription("Workflow open action menu").performClick()
        composeRule.onNodeWithText("Workflow create from template").performClick()
        listOf("Chat", "Condition", "Error branch", "Extract", "Intent, chat and broadcast", "Logic AND", "Logic OR", "Speech trigger")
            .forEach { composeRule.onNodeWithText(it).assertExists() }
        composeRule.onNodeWithText("Logic AND").performScrollTo().performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Workflow trigger manual").fetchSemanticsNodes().isNotEmpty() }

        // Trigger, two conditions, the AND node and the step after it all run.
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("AND").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(hasText("Workflow trigger manual") and hasClickAction()).performClick()
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("Workflow node success").fetchSemanticsNodes().size == 5 }
        // The run is over once its record is in (the workflow store's lock is free again for the next test).
        composeRule.onNodeWithContentDescription("Workflow execution log title").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("Workflow execution success").fetchSemanticsNodes().isNotEmpty() }
    }
}
