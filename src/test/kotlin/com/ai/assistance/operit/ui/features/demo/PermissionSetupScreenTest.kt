/*
 * Launches the main activity under Robolectric and checks which text the sidebar permission badge
 * picks for a given preferred level. resolveSidebarPermissionStatus is called directly, with the
 * activity as context. A level the device cannot provide yields the unavailable text, while the
 * standard level yields its own name.
 */
package com.ai.assistance.operit.ui.features.demo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.system.AndroidPermissionLevel
import com.ai.assistance.operit.data.preferences.AndroidPermissionPreferences
import com.ai.assistance.operit.ui.main.MainActivity
import com.ai.assistance.operit.ui.main.components.resolveSidebarPermissionStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionSetupScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Each poll advances the Compose clock by 100 ms before looking, so content that appears after
     * an animation or delay can show up; the text may match as a substring.
     */
    private fun waitForText(text: String) {
        composeRule.waitUntil(15_000) {
            composeRule.mainClock.advanceTimeBy(100)
            composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun openDrawerAt(key: String) {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.waitForIdle()
        val lists = composeRule.onAllNodes(hasScrollToKeyAction())
        // Every scrollable list is asked to scroll to the key, and lists without that key fail
        // quietly inside runCatching.
        for (i in lists.fetchSemanticsNodes().indices) runCatching { lists[i].performScrollToKey(key) }
    }

    // Sidebar badge: the badge names the preferred level, or says it is not
    // available here.
    @Test
    fun badgeSaysNotAvailableForALevelThisDeviceLacks() = runBlocking {
        // The rule has already launched the activity, which serves as the context here.
        val context = composeRule.activity
        // No device admin here: the badge says so instead of naming the level.
        assertEquals(
            R.string.sidebar_permission_unavailable,
            resolveSidebarPermissionStatus(context, AndroidPermissionLevel.ADMIN).badgeTextResId
        )
        assertEquals(
            R.string.permission_level_standard,
            resolveSidebarPermissionStatus(context, AndroidPermissionLevel.STANDARD).badgeTextResId
        )
    }
}
