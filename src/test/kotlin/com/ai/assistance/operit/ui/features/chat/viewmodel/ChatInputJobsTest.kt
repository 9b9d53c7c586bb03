package com.ai.assistance.operit.ui.features.chat.viewmodel

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.FunctionType
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.FunctionalConfigManager
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.features.chat.components.style.input.agent.handleEnterSendAction
import com.ai.assistance.operit.ui.features.chat.components.style.input.agent.selectModel
import com.ai.assistance.operit.ui.features.chat.webview.loadWorkspaceFileSuggestions
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatInputJobsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Each round idles the main looper so posted work runs, then sleeps 50 ms; it fails once 20 s
     * pass.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun settingsTogglesAreStoredAndModelSwitchMovesTheChatToAnotherConfig() {
        val viewModel = ChatViewModel(app)
        val prefs = ApiPreferences.getInstance(app)
        // The starting value is read from the store, so the test works whether planning starts on
        // or off.
        val before = runBlocking { prefs.enableAiPlanningFlow.first() }
        // The view model must load the stored value before the toggle, or the toggle could flip a
        // default instead.
        awaitMain { viewModel.enableAiPlanning.value == before }
        viewModel.toggleAiPlanning()
        awaitMain { runBlocking { prefs.enableAiPlanningFlow.first() } == !before && viewModel.enableAiPlanning.value == !before }
        viewModel.toggleAiPlanning()
        // Two toggles bring the stored value back to where it started.
        awaitMain { runBlocking { prefs.enableAiPlanningFlow.first() } == before }

        val functions = FunctionalConfigManager(app)
        val other = runBlocking { ModelConfigManager(app).createConfig("Second") }
        try {
            // selectModel binds the new config, and the view model's active config is expected to
            // follow it.
            runBlocking { selectModel(functions, other, 0, app, mutableStateOf(true)) }
            awaitMain { viewModel.activeConfigId.value == other }
        } finally {
            runBlocking {
                // CHAT is bound back to the default config at index 0 and the extra config is
                // deleted, so later tests see only the default.
                functions.setConfigForFunction(FunctionType.CHAT, ModelConfigManager.DEFAULT_CONFIG_ID, 0)
                ModelConfigManager(app).deleteConfig(other)
            }
        }
    }

    @Test
    fun enterQueuesWhileAReplyRunsAsksOverTheTokenLimitAndElseSends() {
        val log = mutableListOf<String>()
        val dialog = mutableStateOf(false)
        // Each callback appends a tag to log, and the over-limit path is expected to set dialog.
        fun enter(canSend: Boolean, queue: Boolean, overLimit: Boolean) = handleEnterSendAction(
            canSend, queue, { log += "queue" }, { log += "panel=$it" }, overLimit, dialog, { log += "send" })
        enter(canSend = false, queue = false, overLimit = false)
        enter(canSend = true, queue = true, overLimit = false)
        enter(canSend = true, queue = false, overLimit = true)
        enter(canSend = true, queue = false, overLimit = false)
        // Traced: canSend false logs nothing; queue logs "queue"; over the limit logs nothing but
        // opens the dialog; the plain case logs "send" and then "panel=false".
        assertEquals(listOf("queue", "send", "panel=false"), log)
        assertTrue(dialog.value)
    }

    @Test
    fun aMessageQueuedWhileAReplyRunsIsSentWhenTheReplyEnds() {
        val server = StandInChatServer().apply { start() }
        try {
            runBlocking {
                ModelConfigManager(app).updateModelConfig(ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model")
            }
            val chatId = runBlocking { ChatHistoryManager.getInstance(app).createNewChat("Queue") }.id
            val viewModel = ChatViewModel(app)
            // Waits until the view model takes the newly created chat as current.
            awaitMain { viewModel.currentChatId.value == chatId }
            // Queued before the first send, so it waits behind the reply to "first".
            viewModel.queueMessage(chatId, "second")
            viewModel.updateUserMessage(TextFieldValue("first"))
            viewModel.sendUserMessage()
            // Four entries: "first", its reply, the queued "second", and its reply.
            awaitMain { viewModel.chatHistory.value.size == 4 }
            assertEquals(listOf("first", "second"), viewModel.chatHistory.value.filter { it.sender == "user" }.map { it.content })
            // Once sent, the chat's queue entry is either empty or gone.
            assertTrue(viewModel.pendingQueue.value[chatId].isNullOrEmpty())
        } finally {
            server.stop()
        }
    }

    @Test
    fun mentionQueryFindsWorkspaceFilesAndTheChoiceReplacesTheTypedMention() {
        // The cursor at 8 sits after "@rea", so the query is "rea".
        assertEquals("rea", ChatViewModel.mentionQueryAt(TextFieldValue("see @rea", TextRange(8))))
        // An '@' right after a letter, as in a mail address, is not taken as a mention.
        assertNull(ChatViewModel.mentionQueryAt(TextFieldValue("mail a@b", TextRange(8))))
        // The cursor at 9 is after "now"; the space between the mention and the cursor ends it.
        assertNull(ChatViewModel.mentionQueryAt(TextFieldValue("@done now", TextRange(9))))

        val dir = File(app.cacheDir, "mention_ws").apply { deleteRecursively(); mkdirs() }
        File(dir, "docs").mkdirs()
        File(dir, "docs/README.md").writeText("x")
        File(dir, ".git").mkdirs()
        File(dir, ".git/readme-hidden").writeText("x")
        // "read" matches README.md regardless of case, while the file under .git is left out.
        val found = runBlocking { loadWorkspaceFileSuggestions(dir, "read") }
        assertEquals(listOf("docs/README.md"), found.map { it.relativePath })

        val viewModel = ChatViewModel(app)
        viewModel.updateUserMessage(TextFieldValue("open @rea", TextRange(9)))
        assertTrue(viewModel.showMentionSuggestionPanel.value)
        // The typed "@rea" is replaced by the chosen path plus a trailing space, and the panel
        // closes.
        viewModel.selectMentionFile(found.single().relativePath)
        assertEquals("open @docs/README.md ", viewModel.userMessage.value.text)
        assertFalse(viewModel.showMentionSuggestionPanel.value)
    }
}
