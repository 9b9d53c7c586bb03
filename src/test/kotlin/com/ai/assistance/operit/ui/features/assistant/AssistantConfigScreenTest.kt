/*
 * Seeds the wake-word preferences with new chat on wake turned off and one voice attachment item.
 * It then opens Assistant config from the drawer of the running app and toggles a switch. It waits
 * until the stored flag reads true and checks that a group setting appears. Finally it opens the
 * Voice attachments tab and waits for the seeded item's text.
 */
package com.ai.assistance.operit.ui.features.assistant

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.ai.assistance.operit.data.preferences.WakeWordPreferences
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssistantConfigScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    // From the drawer, switch "New chat on wake" on (stored in the wake-word
    // settings); a keyword attachment saved to the settings shows as a tile on the second tab.
    @Test
    fun changeAWakeSettingAndSeeAKeywordAttachment() {
        val prefs = WakeWordPreferences(composeRule.activity)
        // Saving before any UI runs makes the screen start from known values rather than values
        // left by earlier tests.
        runBlocking {
            prefs.saveWakeCreateNewChatOnWakeEnabled(false)
            prefs.saveVoiceAutoAttachItems(listOf(WakeWordPreferences.VoiceAutoAttachItem("k1", "location", true, "where am I")))
        }
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.waitForIdle()
        val lists = composeRule.onAllNodes(hasScrollToKeyAction())
        // Each scrollable list is scrolled to the assistant_config key; lists without that key
        // throw, and runCatching ignores it.
        for (i in lists.fetchSemanticsNodes().indices) runCatching { lists[i].performScrollToKey("assistant_config") }
        composeRule.onNode(hasText("Assistant config") and hasClickAction()).performClick()
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()

        // The second toggleable node is clicked, so this depends on the order of switches on the
        // screen.
        composeRule.onAllNodes(isToggleable())[1].performClick()
        // Reads the stored flow's first value on each check, for up to 15 s, until it is true.
        composeRule.waitUntil(15_000) { runBlocking { prefs.wakeCreateNewChatOnWakeEnabledFlow.first() } }
        // Checked right after the setting has been stored as on.
        composeRule.onNodeWithText("Group for new chats").assertExists()

        composeRule.onNodeWithText("Voice attachments").performClick()
        composeRule.waitUntil(15_000) {
            composeRule.mainClock.advanceTimeBy(100)
            // The seeded item's hint text is the tile label waited for on the second tab.
            composeRule.onAllNodesWithText("where am I").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
