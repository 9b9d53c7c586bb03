/*
 * A short test that the drawer's Workflows entry opens the workflow list. With no workflows
 * stored, the list shows its empty state, and its action menu offers a new workflow.
 */
package com.ai.assistance.operit.ui.features.workflow

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WorkflowStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // The drawer's Workflows entry opens the list screen with its FAB menu.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun drawerOpensTheWorkflowList() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Workflows") and hasClickAction()).performClick()
        // The clock is moved on one second and then idled, so the screen change has finished
        // before the empty state is checked.
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText("Workflow empty state").assertExists()
        composeRule.onNodeWithContentDescription("Workflow open action menu").performClick()
        composeRule.onNodeWithText("Workflow new").assertExists()
    }
}
