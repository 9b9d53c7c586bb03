/*
 * Renders WebSessionHistorySheet on its own, with a back/forward list of two pages and one past
 * visit. It clicks entries and checks which host callbacks fire, in order. The callbacks come from
 * a java.lang.reflect.Proxy over WebSessionBrowserHost.Callbacks that appends each call to
 * `calls`.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionBrowserHost
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionHistoryEntry
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionSessionHistoryItem
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebSessionHistorySheetTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun selectingATabStepAndReopeningAVisitedPageGoToTheHostCallbacks() {
        val calls = mutableListOf<String>()
        // Each call is logged as its method name followed by its arguments joined in brackets, or
        // "()" when there are none, for example "onSelectSessionHistory(0)". The handler returns
        // null.
        val callbacks = Proxy.newProxyInstance(
            WebSessionBrowserHost.Callbacks::class.java.classLoader,
            arrayOf(WebSessionBrowserHost.Callbacks::class.java)
        ) { _, method, args -> calls += method.name + (args?.joinToString(prefix = "(", postfix = ")") ?: "()"); null } as WebSessionBrowserHost.Callbacks

        composeRule.setContent {
            WebSessionHistorySheet(
                sessionHistory = listOf(
                    WebSessionSessionHistoryItem(0, "https://a.example/", "Page A", isCurrent = false),
                    WebSessionSessionHistoryItem(1, "https://b.example/", "Page B", isCurrent = true)
                ),
                history = listOf(WebSessionHistoryEntry("https://old.example/news", "Old news", 1_700_000_000_000L)),
                callbacks = callbacks
            )
        }
        // Page A sits at index 0 and is not the current entry, so a click selects that step.
        composeRule.onNodeWithText("Page A").performClick()
        // A visit from the history list reopens by URL instead of by index.
        composeRule.onNodeWithText("Old news").performClick()
        composeRule.onNodeWithText("Clear history").performClick()

        // The exact order and arguments are checked, so an extra or repeated callback fails the
        // test.
        assertEquals(listOf("onSelectSessionHistory(0)", "onOpenUrl(https://old.example/news)", "onClearHistory()"), calls)
    }
}
