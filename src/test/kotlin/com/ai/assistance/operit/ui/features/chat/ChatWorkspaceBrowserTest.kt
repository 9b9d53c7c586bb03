package com.ai.assistance.operit.ui.features.chat

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import com.ai.assistance.operit.data.repository.ChatHistoryManager
import com.ai.assistance.operit.stubs.llm.StandInChatServer
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatWorkspaceBrowserTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server, which setUp
     * starts and tearDown stops.
     */
    private val server = StandInChatServer()
    /**
     * Stays null until a test launches the activity; the safe call in tearDown skips close when a
     * test failed before launch.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        server.start()
        // updateModelConfig is a suspend call, so it is blocked on here to finish before the
        // activity can read the config.
        runBlocking {
            ModelConfigManager(context).updateModelConfig(
                ModelConfigManager.DEFAULT_CONFIG_ID, "test-key", server.endpoint, "stand-in-model"
            )
        }
    }

    @After
    fun tearDown() {
        scenario?.close()
        server.stop()
    }

    /**
     * Polls up to 30 s until at least one node matches, instead of failing at once while the UI is
     * still loading.
     */
    private fun waitFor(matcher: SemanticsMatcher) {
        composeRule.waitUntil(30_000) { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun chatOpensItsWorkspaceBrowsesAFolderAndPreviewsAFile() {
        val manager = ChatHistoryManager.getInstance(context)
        val chat = runBlocking { manager.createNewChat("Workspace chat") }
        // The chat's internal workspace folder, with files the AI might have written.
        val workspace = File(File(context.filesDir, "workspace"), chat.id)
        // mkdirs on the parent creates the workspace folder on the first write, and for
        // site/index.html the site subfolder as well.
        File(workspace, "notes.txt").apply { parentFile!!.mkdirs() }.writeText("remember the milk")
        File(workspace, "site/index.html").apply { parentFile!!.mkdirs() }.writeText("<p>hi</p>")
        // The files exist before launch, so the browser's first listing already holds notes.txt
        // and the site folder.
        scenario = ActivityScenario.launch(MainActivity::class.java)

        waitFor(hasTestTag("chat_input"))
        composeRule.onNodeWithContentDescription("Workspace files").performClick()
        waitFor(hasTestTag("workspace_file_browser"))
        waitFor(hasText("notes.txt"))
        // Opening the browser should store this folder as the chat's workspace; that write is
        // asynchronous, so the test polls the stored history for up to 10 s rather than reading it
        // once.
        composeRule.waitUntil(10_000) { runBlocking { manager.getChatHistory(chat.id) }?.workspace == workspace.absolutePath }

        composeRule.onNodeWithText("site").performClick()
        waitFor(hasText("index.html"))
        // The ".." entry goes back to the parent; notes.txt showing again confirms the browser is
        // back at the workspace root.
        composeRule.onNodeWithText("..").performClick()
        waitFor(hasText("notes.txt"))

        composeRule.onNodeWithText("notes.txt").performClick()
        waitFor(hasText("remember the milk"))
        // Read again after the preview, so that opening a file is shown to leave the stored
        // workspace path unchanged.
        assertEquals(workspace.absolutePath, runBlocking { manager.getChatHistory(chat.id) }!!.workspace)
    }

    @Test
    fun webWorkspaceIsExportedAsAnAndroidAppPackage() {
        val manager = ChatHistoryManager.getInstance(context)
        val chat = runBlocking { manager.createNewChat("Web app chat") }
        // Leftovers from an earlier run are deleted, so the export holds exactly the two files
        // written below.
        val workspace = File(context.cacheDir, "webapp_ws").apply { deleteRecursively() }
        File(workspace, "index.html").apply { parentFile!!.mkdirs() }.writeText("<h1>app</h1>")
        File(workspace, "js/app.js").apply { parentFile!!.mkdirs() }.writeText("let a = 1")
        // The workspace is bound before launch, so the chat opens with a web workspace and the
        // export action is already offered.
        runBlocking { manager.updateChatWorkspace(chat.id, workspace.absolutePath) }
        scenario = ActivityScenario.launch(MainActivity::class.java)

        waitFor(hasContentDescription("Export as Android app"))
        composeRule.onNodeWithContentDescription("Export as Android app").performClick()
        // The first click opens a dialog, and this "Export" click confirms it.
        composeRule.onNodeWithText("Export").performClick()
        waitFor(hasText("Android app exported"))

        // The zip is expected under exports in the external files dir, or in filesDir when that is
        // null, named after the workspace folder plus "-1.0".
        val zip = java.util.zip.ZipFile(File(File(context.getExternalFilesDir(null) ?: context.filesDir, "exports"), "webapp_ws-1.0.zip"))
        val names = zip.use { z -> z.entries().toList().map { it.name } }
        // Names are sorted because entry order is not part of the check: app.json, plus each
        // workspace file under assets/web with its relative path kept.
        assertEquals(listOf("app.json", "assets/web/index.html", "assets/web/js/app.js"), names.sorted())
    }
}
