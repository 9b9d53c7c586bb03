/*
 * Launches MainActivity with a cleared guide store and checks that the permission guide, not the
 * chat, is shown. The "Welcome" text and a Skip button must appear, no node may carry the
 * chat_input test tag, and PermissionGuideViewModel must still report that the guide is not done.
 */
package com.ai.assistance.operit.ui.features.permission

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import com.ai.assistance.operit.ui.features.permission.viewmodel.PermissionGuideViewModel
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PermissionGuideFirstRunTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    // The first run opens on the guide instead of the chat (saving the chosen level is PermissionGuideViewModelTest's).
    @Test
    fun theFirstRunOpensOnTheGuide() {
        // commit() writes synchronously, so the cleared "permission_guide" store is in place
        // before the activity starts and the launch counts as a first run.
        app.getSharedPreferences("permission_guide", android.content.Context.MODE_PRIVATE).edit().clear().commit()
        // use closes the scenario when the block ends, even if an assertion fails.
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits up to 10 s for the guide's first page to appear.
            composeRule.waitUntil(10_000) { composeRule.onAllNodesWithTextCount("Welcome") > 0 }
            composeRule.onNodeWithText("Skip").assertExists()
            assertTrue(composeRule.onAllNodes(androidx.compose.ui.test.hasTestTag("chat_input")).fetchSemanticsNodes().isEmpty())
            // Only showing the guide must not mark it done.
            assertFalse(PermissionGuideViewModel.isGuideDone(app))
        }
    }

    /**
     * Returns how many nodes carry the given text, so the wait above can test for a count above
     * zero.
     */
    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
