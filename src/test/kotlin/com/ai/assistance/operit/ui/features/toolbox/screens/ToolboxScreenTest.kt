/*
 * Checks that tapping a toolbox tool card opens that tool. The test opens the drawer, picks
 * Toolbox, taps the Terminal card, and expects a Back control in the top bar. settle() moves the
 * compose main clock one second forward and then waits for idle, so navigation work finishes
 * before the next lookup.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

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

@RunWith(RobolectricTestRunner::class)
class ToolboxScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    @Test
    fun toolCardOpensItsTool() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        // The Toolbox node must also be clickable, which skips any non-clickable text with the
        // same label.
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Terminal").performClick()
        // The two further settles give work started while opening the tool more clock time before
        // the assertion.
        settle()
        settle()
        // the tool opened on top of the toolbox, so the top bar offers the way back
        composeRule.onNodeWithContentDescription("Back").assertExists()
    }
}
