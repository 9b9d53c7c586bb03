package com.ai.assistance.operit.ui.features.permission

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ai.assistance.operit.ui.main.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PermissionGuideSkipTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(matcher: SemanticsMatcher) =
        composeRule.waitUntil(15_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    // A new user skips the guide from its first page, picks a level and reaches the chat.
    @Test
    fun aNewUserWhoSkipsReachesTheChat() {
        // The test application starts as a returning user's: forget the finished guide, open the app again.
        composeRule.activity.getSharedPreferences("permission_guide", android.content.Context.MODE_PRIVATE).edit().clear().commit()
        composeRule.activityRule.scenario.recreate()
        waitFor(hasText("Welcome"))
        composeRule.onNodeWithText("Skip").performClick()
        waitFor(hasText("Tool permission level"))
        composeRule.onNodeWithText("Ask: confirm each risky tool call").performClick()
        composeRule.onNodeWithText("Finish setup").performClick()
        waitFor(hasTestTag("chat_input"))
    }
}
