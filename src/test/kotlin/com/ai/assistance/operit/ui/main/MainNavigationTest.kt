/*
 * Checks MainActivity's navigation through its semantics tree. A drawer entry opens Settings, a
 * row opens a sub-screen, and Back returns. The workflow count in the drawer follows a newly
 * created workflow. A tool package built on the fly as a zip shows its UI module in the drawer and
 * renders it. A tablet-width sidebar collapses. Phone tests run at 411x891 dp and the tablet test
 * at 1280x800 dp through per-test @Config. After each navigation, settle() moves the compose clock
 * one second and waits for idle, so the next lookup sees the finished screen.
 */
package com.ai.assistance.operit.ui.main

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.ai.assistance.operit.core.tools.AIToolHandler
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainNavigationTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun drawerOpensScreenWhoseRowOpensSubScreenAndBackReturns() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        // hasClickAction picks the drawer row rather than any other node with the text Settings.
        composeRule.onNode(hasText("Settings") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Theme").performClick()
        settle()
        // Model configuration is a row of Settings. A count of zero shows that the Theme screen
        // has replaced Settings in the tree.
        composeRule.onAllNodesWithText("Model configuration").assertCountEquals(0)
        composeRule.onNodeWithContentDescription("Back").performClick()
        settle()
        // Back brings Settings and its row back, and the Menu button is reachable again.
        composeRule.onNodeWithText("Model configuration").assertExists()
        composeRule.onNodeWithContentDescription("Menu").assertExists()
    }

    // The drawer's workflow count follows a workflow created after the start.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun drawerWorkflowCountFollowsANewWorkflow() {
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Workflows") and hasClickAction()).performClick()
        settle()
        // hasText matches any text of a merged node, so a drawer row showing Workflows with a
        // count of 1 would match. None does at the start.
        composeRule.onAllNodes(hasText("Workflows") and hasText("1")).assertCountEquals(0)
        composeRule.onNodeWithContentDescription("Workflow open action menu").performClick()
        composeRule.onNodeWithText("Workflow new").performClick()
        composeRule.onNode(hasSetTextAction() and hasText("Workflow name")).performTextInput("Daily")
        composeRule.onNodeWithText("Workflow action create").performClick()
        // Creating the workflow leads to a screen with a Back button. Each poll moves the clock
        // 500 ms so the transition can run while the test waits.
        composeRule.waitUntil(10_000) {
            composeRule.mainClock.advanceTimeBy(500)
            composeRule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Back")).fetchSemanticsNodes().isNotEmpty()
        }
        composeRule.onNodeWithContentDescription("Back").performClick()
        settle()
        composeRule.onNodeWithContentDescription("Menu").performClick()
        // The reopened drawer has to show the count 1 beside Workflows without a restart of the
        // activity.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Workflows") and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
    }

    // An enabled tool package's UI module is an entry of the drawer's plugin section, which opens it.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun drawerPluginEntryOpensThePackagesScreen() {
        val file = File(composeRule.activity.cacheDir, "hello.toolpkg")
        // The put helper writes each zip entry as UTF-8 text. The manifest names package hello,
        // one subpackage enabled by default, and a compose_dsl UI module titled Hello page with
        // entry ui/main.js. h.js holds the METADATA block, and ui/main.js returns a single Text
        // node.
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("manifest.json", """{"package_name": "hello", "version": "1.0",
                "subpackages": [{"id": "h", "entry": "h.js", "enabled_by_default": true}],
                "ui_modules": [{"id": "main", "runtime": "compose_dsl", "title": "Hello page", "entry": "ui/main.js"}]}""")
            put("h.js", "/* METADATA\n{\"name\": \"hello_tools\", \"tools\": []}\n*/")
            put("ui/main.js", "function render(ctx) { return { root: { type: \"Text\", props: { text: \"Hello from the plugin\" } } }; }")
        }
        // The file is added and enabled through the package manager before the drawer opens, and
        // enablePackage must return true.
        val manager = AIToolHandler.getInstance(composeRule.activity).getOrCreatePackageManager()
        manager.addPackageFileFromExternalStorage(file.path)
        assertTrue(manager.enablePackage("hello"))

        composeRule.onNodeWithContentDescription("Menu").performClick()
        // The test polls until the drawer lists the module by its title as a clickable row, then
        // checks that the Plugins heading is present.
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("Hello page") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Plugins").assertExists()
        composeRule.onNode(hasText("Hello page") and hasClickAction()).performClick()
        // Clicking the row must render the text from the module's render function; each poll moves
        // the clock 500 ms.
        composeRule.waitUntil(10_000) {
            composeRule.mainClock.advanceTimeBy(500)
            composeRule.onAllNodesWithText("Hello from the plugin").fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun tabletShowsSidebarThatCollapses() {
        // At 1280 dp wide, the Memory entry is clickable without opening any menu.
        composeRule.onNode(hasText("Memory") and hasClickAction()).assertExists()
        composeRule.onNodeWithContentDescription("Collapse sidebar").performClick()
        settle()
        // Collapsed, the sidebar shows no Memory text but keeps a node described as Memory.
        // Clicking that node brings the Memory text back.
        composeRule.onAllNodesWithText("Memory").assertCountEquals(0)
        composeRule.onNodeWithContentDescription("Memory").performClick()
        settle()
        composeRule.onNodeWithText("Memory").assertExists()
    }
}
