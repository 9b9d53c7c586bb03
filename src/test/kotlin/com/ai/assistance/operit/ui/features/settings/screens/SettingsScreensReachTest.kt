/*
 * Checks that three settings screens can be reached from MainActivity's settings list. Each test
 * calls open, which clicks Menu, then the clickable Settings entry, then the given row, settling
 * the clock after each step. It then asserts a text that only the target screen is expected to
 * show.
 */
package com.ai.assistance.operit.ui.features.settings.screens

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

/**
 * Fixes the Robolectric screen at 411 by 891 dp, so the settings list is laid out the same way on
 * every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsScreensReachTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun open(row: String, shows: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        // onNodeWithText needs exactly one match, so the row label must be unique on the settings
        // list.
        composeRule.onNodeWithText(row).performClick()
        settle()
        // assertExists checks the semantics tree rather than what is on screen, so the marker text
        // only has to be composed.
        composeRule.onNodeWithText(shows).assertExists()
    }

    @Test fun modelConfigurationIsReachedFromTheSettingsList() = open("Model configuration", "Save API settings")

    @Test fun themeIsReachedFromTheSettingsList() = open("Theme", "Primary colour")

    @Test fun displayAndBehaviourIsReachedFromTheSettingsList() = open("Display and behaviour", "Root command execution")
}
