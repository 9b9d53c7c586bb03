package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Drives the running MainActivity through the Compose test rule to check the Theme screen and the
 * Display and behaviour screen end to end. Switches, choices and text fields are operated on
 * screen, and results are read back from DisplayPreferencesManager and UserPreferencesManager or
 * from the screen itself. open walks from the menu to Settings and then to one row. switchBeside
 * finds the toggle sharing a row with a label, and waitStored polls a preference flow until it
 * holds a value. The qualifiers fix the window at 411 by 891 dp, the layout that the scrolling and
 * row-bound matching below work in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ThemeAndDisplayFromStartTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Moves the test clock a second forward, then waits for idle, so navigation animations and
     * recompositions finish before the next lookup.
     */
    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * Needs the main screen with its Menu button showing. The Settings match also requires a click
     * action, so a plain text node with the same word is not picked.
     */
    private fun open(row: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText(row).performClick()
        settle()
    }

    // The preference stores outlive one test in this JVM: what these tests turn on goes off again.
    @After
    fun switchOffCounterAndBackground() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        DisplayPreferencesManager.getInstance(context).saveDisplaySettings(showFpsCounter = false)
        UserPreferencesManager.getInstance(context).saveThemeSettings(useBackgroundImage = false, useCustomToolbarOption = false)
    }

    /**
     * The label is scrolled into view first so its bounds are the on-screen ones. The toggle
     * chosen is the one whose vertical extent overlaps the label's, with strict comparisons: a
     * label from 300 to 340 matches a switch from 310 to 350, but not one from 340 to 380. onNode
     * fails if more than one toggle overlaps that band.
     */
    private fun switchBeside(labelText: String) {
        val label = composeRule.onNodeWithText(labelText).performScrollTo().fetchSemanticsNode().boundsInRoot
        composeRule.onNode(isToggleable() and SemanticsMatcher("in the label's row") { it.boundsInRoot.top < label.bottom && it.boundsInRoot.bottom > label.top })
            .performClick()
    }

    /**
     * The screens save asynchronously, so the flow's first value is read afresh on each poll, for
     * up to 15 seconds, until it equals the expected value.
     */
    private fun <T> waitStored(flow: kotlinx.coroutines.flow.Flow<T>, value: T) =
        composeRule.waitUntil(15_000) { runBlocking { flow.first() } == value }

    // The top bar names the current chat; "Show FPS counter" shows the counter.
    @Test
    fun topBarShowsTheChatTitleAndTheFpsSwitchShowsTheCounter() {
        // The main screen loads after the activity starts, so the New chat button is awaited
        // before it is clicked. The title then shows with a leading dash.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasContentDescription("New chat")).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithContentDescription("New chat").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithText("- New chat").fetchSemanticsNodes().isNotEmpty() }
        open("Display and behaviour")
        // The counter asks for frames forever: from here the clock moves only by hand.
        composeRule.mainClock.autoAdvance = false
        switchBeside("Show FPS counter")
        // Each poll moves the paused clock 100 ms so the counter can draw frames and show its FPS
        // text.
        composeRule.waitUntil(5_000) {
            composeRule.mainClock.advanceTimeBy(100)
            composeRule.onAllNodes(hasText("FPS:", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    // The theme's background image, once switched on, is drawn under the app.
    @Test
    fun backgroundImageSwitchedOnIsDrawn() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // An empty file is enough: only the presence of a node tagged app_background is checked,
        // not what it draws.
        val image = java.io.File(context.filesDir, "background.png").apply { writeBytes(ByteArray(0)) }
        // The URI is stored before the screen opens. While the switch is still off, no node may
        // carry the app_background tag, as the next assertion checks.
        runBlocking { UserPreferencesManager.getInstance(context).saveThemeSettings(backgroundImageUri = android.net.Uri.fromFile(image).toString()) }
        open("Theme")
        composeRule.onAllNodesWithTag("app_background").assertCountEquals(0)
        switchBeside("Use background image")
        composeRule.waitUntil(5_000) { composeRule.onAllNodesWithTag("app_background").fetchSemanticsNodes().isNotEmpty() }
    }

    // Thinking chain, picture-in-picture, software identity, long-paste threshold and user name are set on the display screen.
    @Test
    fun displayScreenSetsThinkingChainPipIdentityPasteThresholdAndUserName() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val display = DisplayPreferencesManager.getInstance(context)
        val user = UserPreferencesManager.getInstance(context)
        open("Display and behaviour")
        switchBeside("Thinking chain enabled")
        // Each change is awaited in the store before the next action, so one slow write cannot
        // overlap the following step.
        waitStored(display.preferencesFlow.map { it[DisplayPreferencesManager.KEY_THINKING_CHAIN_ENABLED] }, true)
        switchBeside("Picture-in-picture enabled")
        waitStored(display.preferencesFlow.map { it[DisplayPreferencesManager.KEY_PIP_ENABLED] }, true)
        // Choosing the identity option by its shown name must store its key in softwareIdentity.
        composeRule.onNodeWithText("Lingshu AI").performScrollTo().performClick()
        waitStored(user.softwareIdentity, "lingshu_ai")
        // Long pasted text goes to a file by default, so its threshold shows.
        composeRule.waitUntil(5_000) { composeRule.onAllNodes(hasText("Long pasted text file threshold", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The slider is found by its range semantics of 500 to 20000 rather than by text.
        // SetProgress is given 5000f, and the store is expected to hold the integer 5000.
        composeRule.onNode(SemanticsMatcher("threshold slider") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == 500f..20000f }).performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(5000f) }
        waitStored(user.longPastedTextFileThreshold, 5000)
        // The field is matched by its label text, and the typed name is then expected in
        // DisplayPreferencesManager once Save is pressed.
        composeRule.onNode(hasSetTextAction() and hasText("Global user name label")).performScrollTo().performTextInput("Ann")
        // hasAnySibling(hasSetTextAction()) narrows the match to the Save button that sits beside
        // a text field.
        composeRule.onNode(hasText("Save") and hasClickAction() and hasAnySibling(hasSetTextAction())).performClick()
        waitStored(display.globalUserName, "Ann")
    }

    @Test
    fun chatStyleChosenOnTheThemeScreenIsStored() {
        open("Theme")
        composeRule.onNodeWithText("Bubbles").performScrollTo().performClick()
        val prefs = UserPreferencesManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        // Waits until the store holds bubble; settle then lets the screen recompose from it before
        // the selection is asserted.
        composeRule.waitUntil(5_000) { runBlocking { prefs.chatStyle.first() } == "bubble" }
        settle()
        composeRule.onNodeWithText("Bubbles").assertIsSelected()
    }

    // The custom toolbar option switch shows what is stored, so a second tap turns it off again.
    @Test
    fun customToolbarOptionSwitchTurnsOnAndOffAgain() {
        val prefs = UserPreferencesManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        open("Theme")
        switchBeside("Use custom toolbar option")
        waitStored(prefs.useCustomToolbarOption, true)
        // settle lets the switch pick up the stored true before it is tapped again.
        settle()
        switchBeside("Use custom toolbar option")
        waitStored(prefs.useCustomToolbarOption, false)
    }

    @Test
    fun screenshotFormatAndRootModeSurviveARestartOfTheActivity() {
        open("Display and behaviour")
        composeRule.onNodeWithText("JPG").performScrollTo().performClick()
        composeRule.onNodeWithText("FORCE_EXEC").performScrollTo().performClick()
        settle()
        // recreate destroys and rebuilds the activity, so the choices shown afterwards must come
        // from storage, not from state held by the old screen.
        composeRule.activityRule.scenario.recreate()
        settle()
        open("Display and behaviour")
        composeRule.onNodeWithText("JPG").performScrollTo().assertIsSelected()
        composeRule.onNodeWithText("FORCE_EXEC").performScrollTo().assertIsSelected()
    }

    // The display reset also puts back the reply notification switch and the root execution mode.
    @Test
    fun displayResetAlsoResetsReplyNotificationAndRootMode() {
        open("Display and behaviour")
        val display = DisplayPreferencesManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        // The same row-overlap match as switchBeside, written inline for the reply notification
        // label.
        val label = composeRule.onNodeWithText("Enable reply notification").performScrollTo().fetchSemanticsNode().boundsInRoot
        composeRule.onNode(isToggleable() and SemanticsMatcher("in the label's row") { it.boundsInRoot.top < label.bottom && it.boundsInRoot.bottom > label.top })
            .performClick()
        composeRule.onNodeWithText("FORCE_EXEC").performScrollTo().performClick()
        // Both changes must be stored and shown before the reset. Otherwise the reset could run
        // first, and the later checks would pass without proving anything.
        composeRule.waitUntil(15_000) { !runBlocking { display.enableReplyNotification.first() } }
        composeRule.waitUntil(15_000) { runCatching { composeRule.onNodeWithText("FORCE_EXEC").assertIsSelected() }.isSuccess }
        composeRule.onNodeWithText("Reset display settings").performScrollTo().performClick()
        composeRule.waitUntil(15_000) { runBlocking { display.enableReplyNotification.first() } }
        // Brings AUTO into view; the wait then gives the reset time to reach the screen before the
        // selection is asserted.
        composeRule.onNodeWithText("AUTO").performScrollTo()
        composeRule.waitUntil(5_000) { runCatching { composeRule.onNodeWithText("AUTO").assertIsSelected() }.isSuccess }
    }
}
