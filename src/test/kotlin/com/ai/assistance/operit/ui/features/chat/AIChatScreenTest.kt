/*
 * Drives the whole chat screen of MainActivity under Robolectric against a local chat server, and
 * checks both what the screen shows and what the chat store keeps. setUp starts the server, points
 * the default model config at its endpoint and opens a fresh chat, and only then launches the
 * activity. tearDown closes the activity and then stops the server. Each test types into the input
 * tagged chat_input, waits on semantics matchers or on ChatHistoryManager's stored history, and
 * moves the Compose main clock forward so view-model coroutines finish. The assertions expect
 * every reply to repeat the user's text after an "Echo: " prefix.
 */
package com.ai.assistance.operit.ui.features.chat

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The qualifier sets a 411 by 891 dp screen, so width-dependent checks such as the code block's
 * sideways drag always see the same bubble width.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AIChatScreenTest {
    /**
     * The empty rule launches no activity of its own; it finds the Compose hierarchy of the
     * activity that ActivityScenario opens in setUp.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInChatServer()
    /**
     * Nullable, so tearDown can still run if setUp throws before the launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        // The server has to be running before the activity opens, because the first message a test
        // sends goes to it.
        server.start()
        runBlocking {
            // Stores a key, the server's endpoint and a model name in the default config, so the
            // activity created below sends its requests to this server.
            ModelConfigManager(context).updateModelConfig(
                ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model"
            )
        }
        // The chat store outlives one test in this JVM: each test starts on a chat of its own.
        runBlocking { ChatHistoryManager.getInstance(context).createNewChat("Test chat") }
        // Launched last, after the model config and the new chat are already in their stores.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() {
        // The activity is closed before the server is stopped.
        scenario?.close()
        server.stop()
    }

    /**
     * Polls until at least one node matches, for up to timeout milliseconds (30 s by default), and
     * throws once that time is up. onAllNodes is used so that a match of several nodes does not
     * fail, as a single-node query would.
     */
    private fun waitFor(matcher: androidx.compose.ui.test.SemanticsMatcher, timeout: Long = 30_000) {
        composeRule.waitUntil(timeout) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun send(text: String) {
        // The input field may not be composed yet right after launch.
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithTag("chat_input").performTextInput(text)
        composeRule.onNodeWithContentDescription("Send message").performClick()
    }

    private val manager get() = ChatHistoryManager.getInstance(context)
    /**
     * Reads the current chat id and then its stored history. The !! turns a missing current chat
     * or a missing history into a NullPointerException.
     */
    private fun currentChat() = runBlocking { manager.getChatHistory(manager.currentChatIdFlow.first()!!) }!!
    private fun settle() {
        // Advances the test's main clock by 500 ms so work scheduled on it can run, then waits
        // until Compose is idle.
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.waitForIdle()
    }

    /** Waits for the chat store, letting the main looper (view-model coroutines) run meanwhile. */
    private fun waitForStore(condition: () -> Boolean) {
        // The deadline is wall-clock time. Each pass settles, sleeps 100 ms and checks again, and
        // check throws IllegalStateException after 30 s.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "chat store condition not met" }
            settle()
            Thread.sleep(100)
        }
    }

    @Test
    fun typedMessageIsSentAndTheStreamedReplyShowsAndIsSaved() {
        send("hello there, model")

        // The echoed reply shows that the request went through the server and the streamed text
        // reached the screen.
        waitFor(hasText("Echo: hello there, model"))
        // The id is read only after the reply shows, so it is the chat the message went to.
        val chatId = runBlocking { ChatHistoryManager.getInstance(context).currentChatIdFlow.first() }!!
        // Waits until the store holds exactly two messages and the floating voice assistant button
        // is composed.
        composeRule.waitUntil(10_000) {
            runBlocking { ChatHistoryManager.getInstance(context).getChatHistory(chatId) }!!.messages.size == 2 &&
                composeRule.onAllNodes(hasContentDescription("Open the floating voice assistant")).fetchSemanticsNodes().isNotEmpty()
        }
        val messages = runBlocking { ChatHistoryManager.getInstance(context).getChatHistory(chatId) }!!.messages
        // The stored order is the user's message first and the reply second.
        assertEquals(listOf("hello there, model", "Echo: hello there, model"), messages.map { it.content })
    }

    @Test
    fun messageMenuCopiesDeletesAndEditsForResend() {
        send("hello")
        waitFor(hasText("Echo: hello"))
        // The turn is saved in full (its token counts come last); a later save would bring a deleted reply back.
        waitForStore { currentChat().let { it.messages.size == 2 && it.outputTokens > 0 } }

        // A long press opens the message menu. The copied text is read back through the platform
        // ClipboardManager.
        composeRule.onNodeWithText("hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Copy message").performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Deleting the reply opens a confirmation dialog; only after the confirm button does the
        // store drop to the single user message.
        composeRule.onNodeWithText("Echo: hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Delete").performClick()
        composeRule.onNodeWithText("Confirm delete action").performClick()
        settle()
        composeRule.waitUntil(10_000) { currentChat().messages.size == 1 }

        composeRule.onNodeWithText("hello").performTouchInput { longClick() }
        // Edit and resend takes the message out of the store and puts its text back into the input
        // field, so the chat is empty and the field reads "hello".
        composeRule.onNodeWithText("Edit and resend").performClick()
        settle()
        composeRule.waitUntil(10_000) { currentChat().messages.isEmpty() }
        composeRule.onNodeWithTag("chat_input").assert(hasText("hello"))
    }

    @Test
    fun historySelectorCreatesSwitchesAndDeletesChats() {
        // Both chats are created before the drawer opens, so its list holds them.
        val alpha = runBlocking { manager.createNewChat("Alpha") }
        val beta = runBlocking { manager.createNewChat("Beta") }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        // The text "New chat" can appear on more than one node, so the match also requires a click
        // action.
        composeRule.onNode(hasText("New chat") and hasClickAction()).performClick()
        // The chat that New chat opens is neither of the two created above.
        composeRule.waitUntil(10_000) { runBlocking { manager.currentChatIdFlow.first() } !in setOf(alpha.id, beta.id) }

        composeRule.onNodeWithContentDescription("Chat history").performClick()
        // Drawer rows are described as "<title>, <group>"; a chat with no group shows "Ungrouped".
        composeRule.onNodeWithContentDescription("Alpha, Ungrouped").performClick()
        settle()
        composeRule.waitUntil(10_000) { runBlocking { manager.currentChatIdFlow.first() } == alpha.id }

        composeRule.onNodeWithContentDescription("Chat history").performClick()
        // A long press on the row opens its menu. Deleting needs a confirmation, after which
        // getChatHistory returns null for that id.
        composeRule.onNodeWithContentDescription("Beta, Ungrouped").performTouchInput { longClick() }
        composeRule.onNodeWithContentDescription("Delete").performClick()
        composeRule.onNodeWithText("Confirm delete action").performClick()
        settle()
        composeRule.waitUntil(10_000) { runBlocking { manager.getChatHistory(beta.id) } == null }
    }

    @Test
    fun renamingAChatFromTheHistoryDrawerShowsAndStoresTheNewTitle() {
        val gamma = runBlocking { manager.createNewChat("Gamma") }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        composeRule.onNodeWithContentDescription("Gamma, Ungrouped").performTouchInput { longClick() }
        composeRule.onNodeWithContentDescription("Edit title").performClick()
        // The field is cleared first because it may already hold the current title. Typing
        // straight into it would then give "GammaRenamed".
        composeRule.onNodeWithTag("history_text_input").performTextClearance()
        composeRule.onNodeWithTag("history_text_input").performTextInput("Renamed")
        composeRule.onNodeWithText("Save").performClick()
        settle()
        // Both the drawer row and the stored title must show the new name.
        waitFor(hasContentDescription("Renamed, Ungrouped"))
        composeRule.waitUntil(10_000) { runBlocking { manager.getChatHistory(gamma.id) }?.title == "Renamed" }
    }

    /**
     * Waits for both messages to be stored before the long press. Multi select starts with the
     * long-pressed message already selected, which is why the next test first sees a count of 1.
     */
    private fun sendHelloAndStartMultiSelect() {
        send("hello")
        waitFor(hasText("Echo: hello"))
        composeRule.waitUntil(10_000) { currentChat().messages.size == 2 }
        composeRule.onNodeWithText("hello").performTouchInput { longClick() }
        composeRule.onNodeWithText("Multi select").performClick()
    }

    @Test
    fun multiSelectFromTheMessageMenuSelectsAllAndDeletesThem() {
        sendHelloAndStartMultiSelect()
        composeRule.onNodeWithText("Selected count: 1").assertExists()
        composeRule.onNodeWithText("Select all").performClick()
        // Select all adds the reply, so the count goes from 1 to 2, and deleting them empties the
        // chat.
        composeRule.onNodeWithText("Selected count: 2").assertExists()
        composeRule.onNodeWithContentDescription("Delete selected").performClick()
        composeRule.onNodeWithText("Confirm delete action").performClick()
        settle()
        composeRule.waitUntil(10_000) { currentChat().messages.isEmpty() }
    }

    @Test
    fun selectedMessagesArePreviewedAsAPictureAndShared() {
        sendHelloAndStartMultiSelect()
        composeRule.onNodeWithContentDescription("Share selected").performClick()
        // The share icon first opens a picture preview, tagged share_image_preview.
        waitFor(hasTestTag("share_image_preview"))
        // This is the preview's text button, not the toolbar icon, which is matched by its content
        // description.
        composeRule.onNodeWithText("Share selected").performClick()
        settle()
        scenario!!.onActivity { activity ->
            val chooser = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
            assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent::class.java)!!
            assertEquals("image/png", send.type)
        }
    }

    @Test
    fun historySearchAlsoFindsChatsByTheirMessages() {
        // The title "Fruit chat" lacks the word "banana"; only its stored message holds it, so a
        // match must come from searching message text.
        runBlocking { manager.addMessage(manager.createNewChat("Fruit chat").id, ChatMessage("user", "banana bread", 1)) }
        runBlocking { manager.createNewChat("Plain chat") }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Chat history").performClick()
        // The search field is the node with a set-text action inside the chat_history_selector,
        // not the chat input.
        composeRule.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("chat_history_selector"))).performTextInput("banana")
        waitFor(hasContentDescription("Fruit chat, Ungrouped"))
        // The chat whose title and messages both lack "banana" is filtered out of the list.
        assertTrue(composeRule.onAllNodes(hasContentDescription("Plain chat, Ungrouped")).fetchSemanticsNodes().isEmpty())
    }

    private fun attachPickedNotes() {
        // A real file in the cache directory, so the picked URI can be read.
        val file = java.io.File(context.cacheDir, "notes.txt").apply { writeText("some notes") }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Attachment panel").performClick()
        composeRule.onNodeWithText("Attach file").performClick()
        scenario!!.onActivity { activity ->
            val shadow = org.robolectric.Shadows.shadowOf(activity)
            // The attach button starts a picker for a result. Robolectric hands the activity
            // RESULT_OK with the file's URI as though the user had picked it.
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        }
        settle()
        // The chip named after the file shows that the attachment was accepted.
        waitFor(hasText("notes.txt"))
    }

    @Test
    fun pickedFileIsAttachedAndSentWithTheMessage() {
        attachPickedNotes()
        send("see the file")

        waitForStore { currentChat().messages.size == 2 }
        val sent = currentChat().messages.first().content
        // The stored user message begins with the typed text and carries the attachment with
        // filename="notes.txt". The assertion message is the content itself, so a failure shows
        // it.
        assertTrue(sent, sent.startsWith("see the file") && sent.contains("filename=\"notes.txt\""))
    }

    @Test
    fun markdownReplyShowsStyledTextAndACodeBlock() {
        // "val a = " followed by 200 copies of "1 + " and a final "1" makes one line far wider
        // than the bubble.
        val longLine = "val a = " + "1 + ".repeat(200) + "1"
        // A bold run, a fenced kotlin code block and a two-row table whose second cell is a link.
        send("**bold** words\n```kotlin\n$longLine\n```\n| a | b |\n|---|---|\n| 1 | [two](http://127.0.0.1/) |")

        // "**bold** words" must render as "bold words", without the asterisks.
        waitFor(hasText("Echo: bold words"))
        // A copy button shows that the fence became a code block.
        waitFor(hasContentDescription("Common copy code"))
        waitFor(hasText(longLine))
        // The table is read as a merged description, one row per line with cells joined by " | ".
        // The link keeps only its text "two".
        waitFor(hasContentDescription("a | b\n1 | two"))
        // No raw bold markers may remain in any node.
        assertTrue(composeRule.onAllNodes(hasText("Echo: **", substring = true)).fetchSemanticsNodes().isEmpty())
        // The code view drags sideways (the line is wider than the bubble).
        val codeLine = { composeRule.onNodeWithText(longLine, useUnmergedTree = true) }
        // The code line's left edge in root coordinates, read again after the swipe.
        val left = { codeLine().fetchSemanticsNode().positionInRoot.x }
        val before = left()
        // Drags from x = 200 to x = 20 px at the line's vertical centre. Scrolling content moves
        // left, so the edge must drop by more than 100 px.
        codeLine().performTouchInput { swipe(Offset(200f, centerY), Offset(20f, centerY)) }
        settle()
        assertTrue(left() < before - 100f)
    }

    @Test
    fun toolCallAndResultInTheReplyShowThroughTheToolRenderer() {
        // Other tests in this JVM may have turned tools off or changed the tool's permission.
        val permissions = ToolPermissionSystem.getInstance(context)
        // Tools are switched on and sleep is allowed before sending, so the tool call runs without
        // a permission prompt.
        runBlocking {
            ApiPreferences.getInstance(context).saveEnableTools(true)
            permissions.saveToolPermission("sleep", PermissionLevel.ALLOW)
        }
        try {
            // The server is asked to call the sleep tool with duration_ms=5.
            send("call tool sleep with duration_ms=5")

            // The call and its result show as rendered nodes described "sleep: duration_ms=5" and
            // "sleep: Slept for 5ms".
            waitFor(hasContentDescription("sleep: duration_ms=5"))
            waitFor(hasContentDescription("sleep: Slept for 5ms"))
            // No raw "<tool" markup may show as text.
            assertTrue(composeRule.onAllNodes(hasText("<tool", substring = true)).fetchSemanticsNodes().isEmpty())
        } finally {
            // In finally, so the sleep permission is reset even when an assertion fails.
            runBlocking { permissions.saveToolPermission("sleep", null) }
        }
    }

    @Test
    fun letterSpacingSettingReachesTheReplyText() {
        // Letter spacing 1.5 is stored before the message is sent, so the reply is laid out with
        // it.
        runBlocking { UserPreferencesManager.getInstance(context).saveAiMarkdownLetterSpacing(1.5f) }
        try {
            send("spaced out")
            waitFor(hasText("Echo: spaced out"))
            settle()
            val layouts = mutableListOf<TextLayoutResult>()
            // Exactly one node may hold the reply. Its GetTextLayoutResult action fills the list
            // with the text layout, whose style must carry 1.5 sp.
            composeRule.onAllNodes(hasText("Echo: spaced out")).fetchSemanticsNodes().single()
                .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
            assertEquals(1.5.sp, layouts.single().layoutInput.style.letterSpacing)
        } finally {
            // Reset to 0 in finally, so later tests see the default spacing.
            runBlocking { UserPreferencesManager.getInstance(context).saveAiMarkdownLetterSpacing(0f) }
        }
    }

    @Test
    fun mentionPanelOffersEnabledSkillsAndBackHidesIt() {
        val skills = com.ai.assistance.operit.data.skill.SkillRepository.getInstance(context)
        // Imports a skill named pdf-reader so the mention panel has an entry to offer.
        runBlocking { skills.importSkillFromDirectInput("pdf-reader", "reads pdf files", "# PDF", emptyList()) }
        waitFor(hasTestTag("chat_input"))
        // Typing "@pdf" opens the suggestion panel, which lists the pdf-reader skill.
        composeRule.onNodeWithTag("chat_input").performTextInput("use @pdf")
        waitFor(hasText("pdf-reader"))

        // Back is sent through the activity's OnBackPressedDispatcher, as a system back press
        // would be.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        settle()
        // Back only hides the panel: the typed "use @pdf" stays in the field.
        composeRule.onNodeWithTag("mention_suggestions").assertDoesNotExist()
        composeRule.onNodeWithTag("chat_input").assert(hasText("use @pdf"))
    }

    // The viewer's text arrives through an effect in the dialog's own window, which Robolectric runs only
    // sometimes (Compose's shared main dispatcher, see TestApplication): the test checks that the viewer opens.
    @Test
    fun longPressOnAnAttachmentOpensTheViewer() {
        attachPickedNotes()
        // The long click is sent as a semantics action rather than a touch gesture.
        composeRule.onNodeWithText("notes.txt").performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnLongClick)
        waitFor(hasTestTag("attachment_text"))
        composeRule.onNodeWithText("Copy").assertExists()
    }

    @Test
    fun toolbarOpensTheComputerViewWhoseTerminalRunsACommand() {
        // commit() writes the flag synchronously, so it is stored before the terminal view is
        // opened.
        context.getSharedPreferences("terminal_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_first_launch", false).commit()
        // TerminalManager is a process-wide instance, and its sessions would otherwise outlast
        // this test.
        val terminal = com.ai.assistance.operit.terminal.TerminalManager.getInstance(context)
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("AI computer").performClick()
        waitFor(hasTestTag("terminal_input"))
        // Waits up to 30 s for the current session's initState to be READY before typing a
        // command.
        composeRule.waitUntil(30_000) { terminal.terminalState.value.currentSession?.initState?.name == "READY" }
        composeRule.onNodeWithTag("terminal_input").performTextInput("echo from-chat-computer")
        composeRule.onNodeWithContentDescription("Run").performClick()
        // The command line itself holds "from-chat-computer" after a space. Requiring a newline
        // before it only matches the command's output line.
        waitFor(hasText("\nfrom-chat-computer", substring = true))

        // The same button brings the chat back.
        composeRule.onNodeWithContentDescription("AI computer").performClick()
        waitFor(hasTestTag("chat_input"))
        // Closes every session in the terminal state, so later tests start with none.
        runBlocking { terminal.terminalState.value.sessions.forEach { terminal.closeSession(it.id) } }
    }

    @Test
    fun pickedMemoryFolderAndItsSubfolderAreAttachedAndSentWithTheMessage() {
        runBlocking {
            // The memory goes into the active memory space, the one the attachment panel's memory
            // picker lists.
            val space = UserPreferencesManager.getInstance(context).activeMemorySpaceIdFlow.first()
            com.ai.assistance.operit.data.repository.MemoryRepository(context, space)
                .saveMemory(com.ai.assistance.operit.data.model.Memory(title = "Shopping", content = "buy milk", folderPath = "notes/home"))
        }
        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Attachment panel").performClick()
        // The panel's item (the drawer has a Memory entry too).
        composeRule.onNode(hasText("Memory") and androidx.compose.ui.test.hasAnySibling(hasText("Attach location"))).performClick()

        // Selecting the top folder selects its subfolder too.
        waitFor(hasText("notes"))
        // Clicking "notes" selects "notes" and "notes/home", hence a count of 2 on the confirm
        // button.
        composeRule.onNodeWithText("notes").performClick()
        composeRule.onNodeWithText("Confirm with count: 2").performClick()
        // The chip for the subfolder shows that it was attached as well.
        waitFor(hasText("notes/home"))

        send("use my notes")
        waitForStore { currentChat().messages.size == 2 }
        val sent = currentChat().messages.first().content
        // The stored message must start with the typed text, name the subfolder and include the
        // saved memory's content "buy milk".
        assertTrue(sent, sent.startsWith("use my notes") && sent.contains("filename=\"notes/home\"") && sent.contains("buy milk"))
    }
}
