package com.ai.assistance.operit.ui.main

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainNavigationTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun drawerOpensScreenWhoseRowOpensSubScreenAndBackReturns() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Theme").performClick()
        settle()
        composeRule.onAllNodesWithText("Model configuration").assertCountEquals(0)
        composeRule.onNodeWithContentDescription("Back").performClick()
        settle()
        composeRule.onNodeWithText("Model configuration").assertExists()
        composeRule.onNodeWithContentDescription("Menu").assertExists()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletShowsSidebarThatCollapses() {
        composeRule.onNode(hasText("Memory") and hasClickAction()).assertExists()
        composeRule.onNodeWithContentDescription("Collapse sidebar").performClick()
        settle()
        composeRule.onAllNodesWithText("Memory").assertCountEquals(0)
        composeRule.onNodeWithContentDescription("Memory").performClick()
        settle()
        composeRule.onNodeWithText("Memory").assertExists()
    }
}
