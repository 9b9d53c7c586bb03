/*
 * Drives the full app. A counter package is zipped into the activity cache, installed and enabled
 * through the tool handler's package manager, then opened from the drawer's Toolbox. The script's
 * render builds the tree from a state object, and each button's onClick names a script function to
 * run. One button names a function the script lacks, so the test also checks the error text and
 * that the previous tree remains.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolPkgComposeDslToolScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 10 s, advancing the test clock by 500 ms per check, until some node carries
     * that text.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.waitForIdle()
        composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Writes counter.toolpkg with a fixed manifest: package counter, one subpackage enabled by
     * default, and one compose_dsl module "main" titled Counter. Only the UI script varies. The
     * same file name is overwritten on every call.
     */
    private fun counterPackage(ui: String): File {
        val file = File(composeRule.activity.cacheDir, "counter.toolpkg")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("manifest.json", """{"package_name": "counter", "version": "1.0",
                "subpackages": [{"id": "c", "entry": "c.js", "enabled_by_default": true}],
                "ui_modules": [{"id": "main", "runtime": "compose_dsl", "title": "Counter", "entry": "ui/main.js"}]}""")
            put("c.js", "/* METADATA\n{\"name\": \"counter_tools\", \"tools\": []}\n*/")
            put("ui/main.js", ui)
        }
        return file
    }

    @Test
    fun buttonOnAPackageScreenRunsItsScriptAction() {
        val manager = AIToolHandler.getInstance(composeRule.activity).getOrCreatePackageManager()
        // state reuses an existing global, so the increment survives re-running the script. render
        // shows "Count: " followed by the current count.
        manager.addPackageFileFromExternalStorage(counterPackage("""
            var state = (typeof state !== 'undefined') ? state : { count: 0 };
            function render(ctx) {
              return { root: { type: "Column", children: [
                { type: "Text", props: { text: "Count: " + state.count } },
                { type: "Button", props: { text: "Add one", onClick: "increment" } },
                { type: "Button", props: { text: "Break", onClick: "missing_action" } } ] } };
            }
            function increment(e) { state.count += 1; }
        """.trimIndent()).path)
        assertTrue(manager.enablePackage("counter"))

        composeRule.onNodeWithContentDescription("Menu").performClick()
        // Matching the text together with a click action picks the clickable Toolbox entry, since
        // onNode needs exactly one match.
        composeRule.onNode(hasText("Toolbox") and hasClickAction()).performClick()
        composeRule.waitForIdle()
        // The first scrollable node is scrolled until the entry titled Counter, from the
        // manifest's ui_modules title, is composed and can be clicked.
        composeRule.onAllNodes(androidx.compose.ui.test.hasScrollAction())[0].performScrollToNode(hasText("Counter"))
        composeRule.onNodeWithText("Counter").performClick()
        // Count: 0 appears only after the script's first render has reached the screen.
        waitForText("Count: 0")
        composeRule.onNodeWithText("Add one").performClick()
        waitForText("Count: 1")
        // An action the script lacks shows its error and leaves the tree as it was.
        composeRule.onNodeWithText("Break").performClick()
        waitForText("Function not found: missing_action")
        // The count text from before the failed action must still be present.
        composeRule.onNodeWithText("Count: 1").assertExists()
    }
}
