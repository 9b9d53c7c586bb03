/*
 * Covers history drawer and input bar flows from MainActivity: creating a group and asking to
 * delete a chat by swiping, attaching an image or photo, and the classic settings bar. Several
 * tests store a preference before the screen reacts, then click through the UI. They check the
 * result either in the preference or chat stores, or in which nodes are composed.
 */
package com.ai.assistance.operit.ui.features.chat

import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The history drawer's and the input bar's joined pieces, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatDrawerAndInputBarTest : ChatFromStartTestBase() {
    @Test
    fun newGroupOpensAChatInItAndSwipingAChatAsksToDeleteIt() {
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        composeRule.onNodeWithContentDescription("New group").performClick()
        composeRule.onNodeWithTag("history_text_input").performTextInput("Work")
        composeRule.onNodeWithText("Create").performClick()
        settle()
        // Creating a group opens a new chat, and the current chat's stored group must become
        // "Work".
        composeRule.waitUntil(10_000) { runBlocking { manager.getChatHistory(manager.currentChatIdFlow.first()!!) }?.group == "Work" }

        composeRule.onNodeWithContentDescription("Chat history").performClick()
        waitFor(hasContentDescription("New chat, Work"))
        // Swiping the row left does not delete it at once; it brings up a confirmation.
        composeRule.onNodeWithContentDescription("New chat, Work").performTouchInput { swipeLeft() }
        settle()
        waitFor(hasText("Confirm delete chat"))
    }

    @Test
    fun pickedImageIsAttachedAndATapOnItsChipInsertsItsReference() {
        val file = java.io.File(context.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Attachment panel").performClick()
        composeRule.onNodeWithText("Attach image").performClick()
        scenario!!.onActivity { activity ->
            val shadow = org.robolectric.Shadows.shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            // The picker must be asked for images only. The intent is included in the failure
            // message.
            check(request.intent.type == "image/*") { request.intent.toString() }
            shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        }
        settle()
        waitFor(hasText("a.png"))
        // Ignore dismisses the prompt raised by the attached image.
        composeRule.onNodeWithText("Ignore").performClick()
        // Tapping the chip puts the reference "@a.png" into the input field, while the chip itself
        // stays shown.
        composeRule.onNodeWithText("a.png").performClick()
        settle()
        waitFor(hasTestTag("chat_input") and hasText("@a.png", substring = true))
        waitFor(hasText("a.png"))
    }

    @Test
    fun classicSettingsBarSavesAiPlanningByItsRowAndAnOverLongChatAsksBeforeSending() {
        val chatId = runBlocking {
            // The classic input style is the one whose bar has the settings button.
            UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "classic")
            // Stores token counts ending in 100,000,000 for the current chat. That is large enough
            // that sending asks for confirmation, answered by Continue send.
            manager.currentChatIdFlow.first()!!.also { manager.updateChatTokenCounts(it, 0, 0, 100_000_000) }
        }
        val planning = ApiPreferences.getInstance(context).enableAiPlanningFlow
        // The flag's current value; clicking the row must change it, whatever it was.
        val before = runBlocking { planning.first() }
        waitFor(hasContentDescription("Fullscreen input"))
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        settle()
        composeRule.onNodeWithText("Ai planning mode").performClick()
        settle()
        composeRule.waitUntil(10_000) { runBlocking { planning.first() } != before }

        composeRule.onNodeWithTag("chat_input").performTextInput("hi")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        composeRule.onNodeWithText("Continue send").performClick()
        waitFor(hasText("Echo: hi"))
        // Continuing the send keeps the same chat rather than moving to a new one.
        assertEquals(chatId, runBlocking { manager.currentChatIdFlow.first() })
    }

    @Test
    fun toolPromptManagerFromTheClassicSettingsBarStoresAHiddenToolPrompt() {
        runBlocking { UserPreferencesManager.getInstance(context).saveThemeSettings(inputStyle = "classic") }
        // Registers the default tools and takes the first tool name, which the prompt manager must
        // list.
        val tool = com.ai.assistance.operit.core.tools.AIToolHandler.getInstance(context).apply { registerDefaultTools() }.getAllToolNames().first()
        waitFor(hasContentDescription("Fullscreen input"))
        composeRule.onNodeWithContentDescription("Chat input settings").performClick()
        settle()
        composeRule.onNodeWithText("Tool prompt manager title").performClick()
        waitFor(hasText(tool))
        // Clicks the first toggle in the list and then waits until that tool's prompt visibility
        // is stored as false.
        composeRule.onAllNodes(isToggleable()).onFirst().performClick()
        composeRule.waitUntil(10_000) { runBlocking { ApiPreferences.getInstance(context).toolPromptVisibilityFlow.first() }[tool] == false }
    }

    @Test
    fun takenPhotoIsAttachedAndTheModelWithoutImagesSuggestsAChange() {
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Attachment panel").performClick()
        composeRule.onNodeWithText("Take photo").performClick()
        scenario!!.onActivity { activity ->
            val shadow = org.robolectric.Shadows.shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            // The camera returns RESULT_OK with an empty intent, and the screen attaches a photo
            // whose chip text starts with "photo_".
            shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent())
        }
        settle()
        waitFor(hasText("photo_", substring = true) and hasClickAction())
        // The configured model gets a suggestion dialog, whose Change model button leads away from
        // the chat.
        composeRule.onNodeWithText("Model suggestion title").assertExists()
        composeRule.onNodeWithText("Change model").performClick()
        settle()
        // Change model leaves the chat for the model settings.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasTestTag("chat_input")).fetchSemanticsNodes().isEmpty() }
    }
}
