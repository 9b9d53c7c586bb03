/*
 * Runs two MainActivity flows under Robolectric that need data in place before the activity opens,
 * so each test prepares it and then calls launch() itself. The first test checks that an image
 * picked as a content URI is copied to a local file that the stored user message points to. The
 * second checks the dialog shown after a chat workspace is exported as an Android app.
 */
package com.ai.assistance.operit.ui.features.chat

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Picked images go in as local copies; the export result dialog's title. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatAttachAndTitleJoinsTest : ChatFromStartTestBase() {
    /**
     * False here, so the tests call launch() themselves after setting up the content resolver or
     * the workspace.
     */
    override val launchAtStart = false

    @Test
    fun imagePickedAsContentUriIsSentAsALocalCopy() {
        val chat = currentChat()
        // What a gallery app hands back: a content URI whose bytes only its provider can read.
        val uri = android.net.Uri.parse("content://picker.standin/images/pic.png")
        val bytes = byteArrayOf(7, 8, 9)
        // Robolectric's content resolver serves the bytes 7, 8, 9 for that URI.
        org.robolectric.Shadows.shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { java.io.ByteArrayInputStream(bytes) }
        launch()
        composeRule.onNodeWithContentDescription("Attachment panel").performClick()
        composeRule.onNodeWithText("Attach image").performClick()
        scenario!!.onActivity { activity ->
            val shadow = org.robolectric.Shadows.shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
        }
        // A prompt comes up once the image is attached; Ignore dismisses it so the input can be
        // used.
        waitFor(hasText("Ignore"))
        composeRule.onNodeWithText("Ignore").performClick()
        composeRule.onNodeWithTag("chat_input").performTextInput("look")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        waitFor(hasText("Echo: look", substring = true))
        // The user message is only stored after the turn, so the test waits for it before reading.
        composeRule.waitUntil(30_000) { runBlocking { manager.getChatHistory(chat.id) }!!.messages.any { it.sender == "user" } }

        val sent = runBlocking { manager.getChatHistory(chat.id) }!!.messages.first { it.sender == "user" }.content
        // The attachment's id attribute is a file path. Reading it back gives 7, 8, 9 only if the
        // picked bytes were copied there.
        val id = Regex("<attachment id=\"([^\"]+)\"").find(sent)!!.groupValues[1]
        assertArrayEquals(bytes, File(id).readBytes())
    }

    @Test
    fun androidAppExportResultDialogHasThePromptTitle() {
        val chat = runBlocking { manager.createNewChat("Web app chat") }
        // Deleting first clears files that an earlier run left in this directory.
        val workspace = File(context.cacheDir, "title_ws").apply { deleteRecursively() }
        File(workspace, "index.html").apply { parentFile!!.mkdirs() }.writeText("<h1>app</h1>")
        // Binds the folder holding index.html to the chat, so the export button is offered.
        runBlocking { manager.updateChatWorkspace(chat.id, workspace.absolutePath) }
        launch()
        waitFor(hasContentDescription("Export as Android app"))
        composeRule.onNodeWithContentDescription("Export as Android app").performClick()
        composeRule.onNodeWithText("Export").performClick()
        // The result dialog's title, and below it the exported message, confirm that the export
        // finished.
        waitFor(hasText("Dialog title prompt"))
        composeRule.onNodeWithText("Android app exported").assertExists()
    }
}
