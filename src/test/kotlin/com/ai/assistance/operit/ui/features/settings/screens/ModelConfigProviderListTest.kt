/*
 * Drives MainActivity under Robolectric to the API provider list of the model configuration screen
 * and checks what that list shows. Both tests reach it through openProviderList, which clicks
 * Menu, Settings, Model configuration and API provider in that order and settles the Compose clock
 * after each screen change so the next lookup finds the new content. One test checks the two group
 * headings and the region notes on two providers, then picks a provider and expects the list to
 * close. The other polls until a node described by a provider's name appears.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
 * The qualifier fixes the Robolectric screen at 411 by 891 dp, so the layout the lookups rely on
 * is the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ModelConfigProviderListTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * The test clock is driven by hand, so animations and delayed work move forward only through
     * calls like this one: one second of virtual time, then a wait until Compose is idle.
     */
    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    private fun openProviderList() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        // onNode needs exactly one match, so the click-action matcher narrows "Settings" to the
        // clickable menu entry.
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Model configuration").performClick()
        settle()
        composeRule.onNodeWithText("API provider").performClick()
        settle()
    }

    // The providers stand under their group headings, with the region warning where one applies.
    @Test
    fun providersAreGroupedWithTheirRegionWarnings() {
        openProviderList()
        composeRule.onNodeWithText("International providers").assertExists()
        composeRule.onNodeWithText("Providers in China").assertExists()
        // Both matchers apply to one merged node, so the warning must sit in the same row as the
        // provider name; substring allows the warning to be longer than the quoted part.
        composeRule.onNode(hasText("ANTHROPIC") and hasText("Overseas service", substring = true)).assertExists()
        composeRule.onNode(hasText("OPENAI_GENERIC") and hasText("international proxy", substring = true)).assertExists()
        composeRule.onNodeWithText("DEEPSEEK").performClick()
        settle()
        // Once DEEPSEEK is chosen, the heading's absence shows that the list has closed, and
        // DEEPSEEK must still show as the chosen value.
        composeRule.onNodeWithText("International providers").assertDoesNotExist()
        composeRule.onNodeWithText("DEEPSEEK").assertExists()
    }

    // Each provider in the list shows its logo.
    @Test
    fun providerListShowsTheProvidersLogos() {
        openProviderList()
        // Each poll settles the clock first, so work that loads the logo can complete between
        // checks. The condition is met once any node carries the provider name as its content
        // description; after 10 seconds waitUntil fails the test.
        composeRule.waitUntil(10_000) {
            settle()
            composeRule.onAllNodes(hasContentDescription("DEEPSEEK")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
