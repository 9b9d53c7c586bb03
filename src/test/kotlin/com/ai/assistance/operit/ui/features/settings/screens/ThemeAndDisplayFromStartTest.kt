package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.DisplayPreferencesManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ThemeAndDisplayFromStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun open(row: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText(row).performClick()
        settle()
    }

    @Test
    fun chatStyleChosenOnTheThemeScreenIsStored() {
        open("Theme")
        composeRule.onNodeWithText("Bubbles").performScrollTo().performClick()
        val prefs = UserPreferencesManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        composeRule.waitUntil(5_000) { runBlocking { prefs.chatStyle.first() } == "bubble" }
        settle()
        composeRule.onNodeWithText("Bubbles").assertIsSelected()
    }

    @Test
    fun screenshotFormatAndRootModeSurviveARestartOfTheActivity() {
        open("Display and behaviour")
        composeRule.onNodeWithText("JPG").performScrollTo().performClick()
        composeRule.onNodeWithText("FORCE_EXEC").performScrollTo().performClick()
        settle()
        composeRule.activityRule.scenario.recreate()
        settle()
        open("Display and behaviour")
        composeRule.onNodeWithText("JPG").performScrollTo().assertIsSelected()
        composeRule.onNodeWithText("FORCE_EXEC").performScrollTo().assertIsSelected()
    }

    // SET-J28/J29: the display reset also puts back the reply notification switch and the root execution mode.
    @Test
    fun displayResetAlsoResetsReplyNotificationAndRootMode() {
        open("Display and behaviour")
        val display = DisplayPreferencesManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        val label = composeRule.onNodeWithText("Enable reply notification").performScrollTo().fetchSemanticsNode().boundsInRoot
        composeRule.onNode(isToggleable() and SemanticsMatcher("in the label's row") { it.boundsInRoot.top < label.bottom && it.boundsInRoot.bottom > label.top })
            .performClick()
        composeRule.onNodeWithText("FORCE_EXEC").performScrollTo().performClick()
        composeRule.waitUntil(5_000) { !runBlocking { display.enableReplyNotification.first() } }
        composeRule.waitUntil(5_000) { runCatching { composeRule.onNodeWithText("FORCE_EXEC").assertIsSelected() }.isSuccess }
        composeRule.onNodeWithText("Reset display settings").performScrollTo().performClick()
        composeRule.waitUntil(5_000) { runBlocking { display.enableReplyNotification.first() } }
        composeRule.onNodeWithText("AUTO").performScrollTo()
        composeRule.waitUntil(5_000) { runCatching { composeRule.onNodeWithText("AUTO").assertIsSelected() }.isSuccess }
    }
}
