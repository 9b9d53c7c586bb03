package com.ai.assistance.operit.ui.features.permission

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.main.OperitApp
import com.ai.assistance.operit.ui.main.screens.Screen
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import com.ai.assistance.operit.ui.theme.OperitTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PermissionGuideRouteTest {
    @get:Rule
    val composeRule = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun resetMasterSwitch() = runBlocking { ToolPermissionSystem.getInstance(app).saveMasterSwitch(PermissionLevel.ASK) }

    // OTH-J24: the guide's route shows the pager; skip, pick a level, finish: the level is saved and the app goes on to the chat.
    @Test
    fun finishingTheGuideSavesTheLevelAndLeadsOnToTheChat() {
        composeRule.setContent { OperitTheme { OperitApp(initialScreen = Screen.PermissionGuide) } }
        composeRule.onNodeWithText("Welcome").assertExists()
        composeRule.onNodeWithText("Skip").performClick()
        composeRule.onNodeWithText("Allow: tools run without asking").performClick()
        composeRule.onNodeWithText("Finish setup").performClick()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithTextCount("Tool permission level") == 0 }
        assertEquals(PermissionLevel.ALLOW, runBlocking { ToolPermissionSystem.getInstance(app).getMasterSwitch() })
    }

    private fun androidx.compose.ui.test.junit4.ComposeContentTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size
}
