package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebSessionBrowserScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<WebSessionBrowserActivity>()

    @Test
    fun toolbarAndMenuReachTheBrowserThroughTheActionClasses() {
        val browser = composeRule.activity.browser
        composeRule.runOnUiThread { browser.onNavigate("https://example.org/p") }
        composeRule.waitForIdle()
        composeRule.onNodeWithContentDescription("Bookmark").performClick()
        assertTrue(browser.isBookmarked("https://example.org/p"))

        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("New tab").performClick()
        composeRule.waitForIdle()
        assertEquals(2, browser.tabs.size)

        composeRule.onNodeWithContentDescription("Close browser").performClick()
        assertTrue(composeRule.activity.isFinishing)
    }
}
