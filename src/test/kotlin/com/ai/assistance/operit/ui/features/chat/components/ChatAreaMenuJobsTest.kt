/*
 * Renders ChatArea directly with fixed message lists and drives its long-press and summary menus.
 * One test copies an AI message as plain text and checks the clipboard. Another builds a toolpkg
 * zip whose manifest adds a chat message menu item, installs and enables it through the package
 * manager, and expects the item's JavaScript result in the dialog it opens. The last checks that
 * the summary message's edit and delete actions reach their callbacks with the message and with
 * its list index.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.ChatMessage
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatAreaMenuJobsTest {
    @get:Rule
    val composeRule = createComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun copyAsPlainTextPutsTheMessageWithoutMarkdownOnTheClipboard() {
        // The markdown is drawn as "Bold and code", and that is the text the long press targets.
        composeRule.setContent { ChatArea(listOf(ChatMessage("ai", "**Bold** and `code`", 10L)), isLoading = false) }
        composeRule.onNodeWithText("Bold and code").performTouchInput { longClick() }
        composeRule.onNodeWithText("Plain text").performClick()
        // Polls up to 5 s until the clipboard holds the text with the ** and backtick marks
        // removed.
        composeRule.waitUntil(5_000) { clipboardText() == "Bold and code" }
    }

    /**
     * Returns the first item's text of the primary clip, or null when there is no clip.
     */
    private fun clipboardText() =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun pluginMenuItemRunsOnTheMessageAndOpensItsDialog() {
        val manager = AIToolHandler.getInstance(context).getOrCreatePackageManager()
        val file = File(context.cacheDir, "wordcount.toolpkg")
        // The package is written as a zip in the cache dir, with one entry per file through the
        // local put helper.
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            // The manifest declares one menu item, "count", for AI messages only; it calls
            // countWords from main.js and shows its result in a dialog titled "Word count".
            put("manifest.json", """{"package_name": "wordcount", "version": "1.0", "main": "main.js", "subpackages": [{"id": "w", "entry": "w.js"}],
                "chat_message_menu_items": [{"id": "count", "title": {"en": "Count words"}, "senders": ["ai"], "function": "countWords",
                  "dialog": {"screen": "result", "title": {"en": "Word count"}}}]}""")
            // The subpackage script carries only a metadata block with an empty tools list.
            put("w.js", "/* METADATA\n{\"name\": \"wordcount_tools\", \"description\": {\"en\": \"Words\"}, \"tools\": []}\n*/\n")
            // countWords splits the content on single spaces, so "one two three" gives 3 and the
            // dialog should read "words: 3".
            put("main.js", "function countWords(e) { return 'words: ' + e.content.split(' ').length; }")
        }
        manager.addPackageFileFromExternalStorage(file.path)
        manager.enablePackage("wordcount")

        composeRule.setContent { ChatArea(listOf(ChatMessage("ai", "one two three", 10L)), isLoading = false, chatId = "c1") }
        composeRule.onNodeWithText("one two three").performTouchInput { longClick() }
        composeRule.onNodeWithText("Count words").performClick()
        // runCatching turns a failed assertExists into false, so the result can be polled.
        composeRule.waitUntil(10_000) { runCatching { composeRule.onNodeWithText("words: 3").assertExists() }.isSuccess }
        composeRule.onNodeWithText("Word count").assertExists()
    }

    @Test
    fun summaryMessageShowsInCursorStyleAndItsDialogEditsAndDeletes() {
        val edited = mutableListOf<ChatMessage>()
        val deleted = mutableListOf<Int>()
        // The summary has two lines, and the check below expects only the first line after the
        // "Chat summary: " prefix.
        val summary = ChatMessage("summary", "Ada asked about names.\nMore detail.", 20L)
        composeRule.setContent {
            ChatArea(listOf(ChatMessage("user", "hi", 10L), summary), isLoading = false,
                onDeleteMessage = { deleted += it }, onEditSummary = { edited += it })
        }
        composeRule.onNodeWithText("Chat summary: Ada asked about names.").assertExists()
        composeRule.onNodeWithTag("cursor_summary").performClick()
        // Edit hands the whole summary message to onEditSummary.
        composeRule.onNodeWithText("Edit").performClick()
        assertEquals(listOf(summary), edited)

        composeRule.onNodeWithTag("cursor_summary").performClick()
        // Delete is clicked twice: the first click picks it from the menu, and the second
        // confirms; the summary sits at index 1 of the list.
        composeRule.onNodeWithText("Delete").performClick()
        composeRule.onNodeWithText("Delete").performClick()
        assertEquals(listOf(1), deleted)
    }
}
