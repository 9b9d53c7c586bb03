/*
 * Drives the Compose toolbar and menu of WebSessionBrowserActivity under Robolectric and checks
 * what they do to the activity's `browser`: bookmarking, opening and closing tabs, finishing the
 * activity, and which tab's WebView is attached. Calls into the browser run on the UI thread
 * through runOnUiThread. waitForIdle then lets Compose catch up before nodes are clicked or views
 * are checked.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // The page is loaded first so that the Bookmark button acts on this URL.
        composeRule.runOnUiThread { browser.onNavigate("https://example.org/p") }
        composeRule.waitForIdle()
        composeRule.onNodeWithContentDescription("Bookmark").performClick()
        assertTrue(browser.isBookmarked("https://example.org/p"))

        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("New tab").performClick()
        composeRule.waitForIdle()
        // "New tab" adds a tab to the one already open, giving two.
        assertEquals(2, browser.tabs.size)

        composeRule.onNodeWithContentDescription("Close browser").performClick()
        // "Close browser" finishes the activity rather than only closing a tab.
        assertTrue(composeRule.activity.isFinishing)
    }

    @Test
    fun openingOrSelectingATabShowsThatTabsPageInsteadOfThePreviousOne() {
        val browser = composeRule.activity.browser
        composeRule.runOnUiThread { browser.onNavigate("https://example.org/first-tab") }
        composeRule.waitForIdle()
        val first = browser.currentTab!!
        // isAttachedToWindow tells whether a tab's WebView is in the window. The current tab's
        // WebView must be attached.
        assertTrue(first.webView.isAttachedToWindow)

        composeRule.onNodeWithContentDescription("More").performClick()
        composeRule.onNodeWithText("New tab").performClick()
        composeRule.waitForIdle()
        val second = browser.currentTab!!
        assertTrue(second.webView.isAttachedToWindow)
        // Opening a second tab attaches its WebView and detaches the first one's, so only one page
        // is in the window at a time.
        assertFalse(first.webView.isAttachedToWindow)

        // Selecting the first tab by id swaps the attached WebView back.
        composeRule.runOnUiThread { browser.onSelectTab(first.id) }
        composeRule.waitForIdle()
        assertTrue(first.webView.isAttachedToWindow)
        assertFalse(second.webView.isAttachedToWindow)
    }
}
