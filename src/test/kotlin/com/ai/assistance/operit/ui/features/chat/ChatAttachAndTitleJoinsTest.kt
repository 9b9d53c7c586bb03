package com.ai.assistance.operit.ui.features.chat

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 28, items 7 and 10: picked images go in as local copies; the export result dialog's title. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatAttachAndTitleJoinsTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val manager get() = ChatHistoryManager.getInstance(context)

    @Before
    fun setUp() {
        server.start()
        runBlocking { ModelConfigManager(context).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model") }
    }

    @After
    fun tearDown() {
        scenario?.close()
        server.stop()
    }

    private fun waitFor(matcher: SemanticsMatcher) {
        composeRule.waitUntil(30_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun imagePickedAsContentUriIsSentAsALocalCopy() {
        val chat = runBlocking { manager.createNewChat("Test chat") }
        // What a gallery app hands back: a content URI whose bytes only its provider can read.
        val uri = android.net.Uri.parse("content://picker.standin/images/pic.png")
        val bytes = byteArrayOf(7, 8, 9)
        org.robolectric.Shadows.shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { java.io.ByteArrayInputStream(bytes) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Attachment panel").performClick()
        composeRule.onNodeWithText("Attach image").performClick()
        scenario!!.onActivity { activity ->
            val shadow = org.robolectric.Shadows.shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(uri))
        }
        waitFor(hasText("Ignore"))
        composeRule.onNodeWithText("Ignore").performClick()
        composeRule.onNodeWithTag("chat_input").performTextInput("look")
        composeRule.onNodeWithContentDescription("Send message").performClick()
        waitFor(hasText("Echo: look", substring = true))
        composeRule.waitUntil(30_000) { runBlocking { manager.getChatHistory(chat.id) }!!.messages.any { it.sender == "user" } }

        val sent = runBlocking { manager.getChatHistory(chat.id) }!!.messages.first { it.sender == "user" }.content
        val id = Regex("<attachment id=\"([^\"]+)\"").find(sent)!!.groupValues[1]
        assertArrayEquals(bytes, File(id).readBytes())
    }

    @Test
    fun androidAppExportResultDialogHasThePromptTitle() {
        val chat = runBlocking { manager.createNewChat("Web app chat") }
        val workspace = File(context.cacheDir, "title_ws").apply { deleteRecursively() }
        File(workspace, "index.html").apply { parentFile!!.mkdirs() }.writeText("<h1>app</h1>")
        runBlocking { manager.updateChatWorkspace(chat.id, workspace.absolutePath) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor(hasContentDescription("Export as Android app"))
        composeRule.onNodeWithContentDescription("Export as Android app").performClick()
        composeRule.onNodeWithText("Export").performClick()
        waitFor(hasText("Dialog title prompt"))
        composeRule.onNodeWithText("Android app exported").assertExists()
    }
}
