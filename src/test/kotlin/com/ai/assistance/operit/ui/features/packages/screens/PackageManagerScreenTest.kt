/*
 * Exercises the Packages screen under Robolectric. JavaScript packages and .toolpkg containers are
 * written to app storage and imported through importPackageFile or the package manager. They are
 * then enabled, run, reordered, inspected and deleted from the screen. Results are checked both in
 * the UI and in the package manager from AIToolHandler, or in ApiPreferences for plugin order.
 * script produces a package whose add tool sums two numbers, and container zips a manifest, a
 * subpackage built from script and a main.js hook.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.ui.main.MainActivity
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackageManagerScreenTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, so each use reads the current activity and package manager. A property
     * initializer would run at construction, before composeRule has started the activity.
     */
    private val context get() = composeRule.activity
    private val manager get() = AIToolHandler.getInstance(context).getOrCreatePackageManager()

    /**
     * The METADATA comment holds the JSON read on import: the package name, a description and the
     * add tool with number parameters a and b. The default body sums them, so a = 2 and b = 40
     * returns {sum: 42}.
     */
    private fun script(name: String, body: String = "return { sum: Number(params.a) + Number(params.b) };") =
        """
        /* METADATA
        {"name": "$name", "description": "Math helpers",
         "tools": [{"name": "add", "description": "Adds", "parameters": [{"name": "a", "description": "x", "type": "number"}, {"name": "b", "description": "y", "type": "number"}]}]}
        */
        function add(params) { $body }
        """.trimIndent()

    private fun settle() {
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.waitForIdle()
    }

    /**
     * Writes the text to filesDir as name.js and imports it by file Uri. runBlocking waits for the
     * suspend import so its result can be inspected.
     */
    private fun import(name: String, text: String): ExternalPackageImportResult {
        val file = File(context.filesDir, "$name.js").apply { writeText(text) }
        return runBlocking { importPackageFile(context, Uri.fromFile(file), file.name, manager) }
    }

    @Test
    fun importedPackageIsEnabledAndItsToolRunsFromTheScreen() {
        assertTrue(import("ui_math", script("ui_math")).availablePackages.isEmpty())
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("ui_math").assertExists()
        composeRule.onNode(isToggleable()).performClick()
        // Enabling is confirmed through the manager rather than the switch's look.
        composeRule.waitUntil(10_000) { settle(); manager.isPackageEnabled("ui_math") }

        composeRule.onNodeWithText("ui_math").performClick()
        settle()
        composeRule.onNodeWithText("add").assertExists()
        composeRule.onNodeWithText("Run").performClick()
        settle()
        // The run dialog's text field takes the parameters as JSON, and replacement clears any
        // prefilled text.
        composeRule.onNode(hasSetTextAction()).performTextReplacement("""{"a": 2, "b": 40}""")
        // Run now appears both on the details and in the dialog. The last node is the dialog's
        // button.
        composeRule.onAllNodesWithText("Run").onLast().performClick()
        composeRule.waitUntil(10_000) {
            settle()
            // The expected result is compact JSON with no spaces: 2 + 40 gives sum 42.
            composeRule.onAllNodesWithText("""{"sum":42}""").fetchSemanticsNodes().isNotEmpty()
        }
    }

    /**
     * Builds name.toolpkg in cacheDir. The manifest names main.js as the main script and declares
     * one subpackage, calc, from calc.js. calc.js is script under the name name_calc, so alpha
     * yields the package alpha_calc, and main.js's onEvent logs "hook of" followed by the
     * container's name.
     */
    private fun container(name: String) = File(context.cacheDir, "$name.toolpkg").apply {
        ZipOutputStream(outputStream()).use { zip ->
            fun put(entry: String, text: String) { zip.putNextEntry(ZipEntry(entry)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("manifest.json", """{"package_name": "$name", "version": "1.0", "main": "main.js", "subpackages": [{"id": "calc", "entry": "calc.js"}]}""")
            put("calc.js", script("${name}_calc"))
            put("main.js", "function onEvent(e) { console.log('hook of $name'); return 1; }")
        }
    }

    // An imported container is listed on the Plugins tab, enabled, dragged below
    // the other, opened; its subpackage is switched off and its runtime monitor shows its log.
    @Test
    fun pluginContainerIsToggledReorderedAndItsSubpackageAndRuntimeLogShow() {
        // Both containers are added from their paths. runToolPkgMainHook then calls alpha's
        // onEvent once, so its log line exists before the runtime monitor is opened.
        listOf("alpha", "beta").forEach { manager.addPackageFileFromExternalStorage(container(it).path) }
        manager.runToolPkgMainHook("alpha", "onEvent", "e", "x", null, emptyMap())
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("Plugins").performClick()
        settle()
        // Picks the switch inside alpha's row. The wait requires the container and its alpha_calc
        // subpackage to both end up enabled.
        composeRule.onNode(isToggleable() and hasAnyAncestor(hasText("alpha"))).performClick()
        composeRule.waitUntil(10_000) { settle(); manager.isPackageEnabled("alpha") && manager.isPackageEnabled("alpha_calc") }

        // Reads a node's top edge in root coordinates. dy is the distance from alpha's row down to
        // beta's.
        val top = { text: String -> composeRule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        val dy = top("beta") - top("alpha")
        // Presses alpha and holds for 1000 ms of event time. It then makes ten moves of dy/8, 50
        // ms apart, 1.25 × dy in all, so the drag ends past beta's top before release.
        composeRule.onNodeWithText("alpha").performTouchInput {
            down(center)
            advanceEventTime(1_000)
            repeat(10) { moveBy(Offset(0f, dy / 8)); advanceEventTime(50) }
            up()
        }
        val order = ApiPreferences.getInstance(context).pluginOrderFlow
        // first() takes the flow's current value, polled until the saved order lists beta before
        // alpha.
        composeRule.waitUntil(10_000) { settle(); runBlocking { order.first() } == listOf("beta", "alpha") }

        composeRule.onNodeWithText("alpha").performClick()
        settle()
        // Inside alpha's details, this switch belongs to the alpha_calc row, so only the
        // subpackage is turned off.
        composeRule.onNode(isToggleable() and hasAnyAncestor(hasText("alpha_calc"))).performClick()
        composeRule.waitUntil(10_000) { settle(); !manager.isPackageEnabled("alpha_calc") }
        composeRule.onNodeWithText("Pkg runtime monitor action").performClick()
        // The monitor must show the line written by the hook call made during setup.
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("hook of alpha").fetchSemanticsNodes().isNotEmpty() }
    }

    // An imported package is deleted from its details: its file goes and the list reloads without it.
    @Test
    fun importedPackageIsDeletedFromItsDetails() {
        import("old_math", script("old_math"))
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNode(hasText("Packages") and hasClickAction()).performClick()
        settle()
        composeRule.onNodeWithText("old_math").performClick()
        // The details may take a while to show the delete button, so this polls for it.
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("Pkg delete").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Pkg delete").performClick()
        settle()
        // The first delete only opens a confirm dialog. Its own delete button is the last node
        // with that text.
        composeRule.onNodeWithText("Pkg confirm delete").assertExists()
        composeRule.onAllNodesWithText("Pkg delete").onLast().performClick()
        composeRule.waitUntil(10_000) { settle(); composeRule.onAllNodesWithText("old_math").fetchSemanticsNodes().isEmpty() }
        assertFalse("old_math" in manager.getAvailablePackages())
        // The imported file lives at packages/old_math.js under filesDir, and deleting must remove
        // it from disk, not just from the list.
        assertFalse(File(context.filesDir, "packages/old_math.js").exists())
    }

    /**
     * Imports a file with no METADATA and then a valid package. changedPackageLoadErrors is keyed
     * by file name and holds only errors from the current import, so broken_pkg.js is absent from
     * the second result. The new package is listed in allAvailablePackages but is not enabled.
     */
    @Test
    fun importReportsOnlyTheLoadErrorsItCaused() {
        val broken = import("broken_pkg", "function nothing() {}")
        assertEquals(setOf("broken_pkg.js"), broken.changedPackageLoadErrors.keys)
        val good = import("good_pkg", script("good_pkg"))
        assertTrue(good.changedPackageLoadErrors.isEmpty())
        assertTrue("good_pkg" in good.allAvailablePackages)
        assertFalse("good_pkg" in good.enabledPackages)
    }
}
