/*
 * Tests the compose DSL renderer in two ways. First, renderComposeDslNode is handed a hand-built
 * node tree, and every (action id, payload) pair its callback receives is recorded. Second, a
 * toolpkg zip with a script UI module is packed, installed and enabled, and text is typed into the
 * screen that ToolPkgComposeDslToolScreen builds from that script. Both tests find widgets only by
 * visible text or semantics.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.ToolPkgComposeDslNode
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolPkgComposeDslRegistryTest {
    @get:Rule
    val composeRule = createComposeRule()

    /**
     * Builds a node from a type name, props given as pairs and an optional child list, so trees
     * read as nested calls.
     */
    private fun node(type: String, vararg props: Pair<String, Any?>, children: List<ToolPkgComposeDslNode> = emptyList()) =
        ToolPkgComposeDslNode(type, mapOf(*props), children)

    @Test
    fun registryDrawsEachKindAndReportsItsEvents() {
        val actions = mutableListOf<Pair<String, Any?>>()
        // The tree covers a top app bar, and a lazy list holding a switch, a chip and a card. It
        // also includes a type name the renderer has no case for, whose child text must still
        // appear.
        val tree = node("Scaffold", children = listOf(
            node("MediumTopAppBar", "title" to "Settings page"),
            node("LazyColumn", children = listOf(
                node("Switch", "checked" to false, "onCheckedChange" to "toggle"),
                node("FilterChip", "text" to "Only new", "selected" to false, "onClick" to "filter", "payload" to "new"),
                node("Card", children = listOf(node("Text", "text" to "Inside a card")))
            )),
            node("NoSuchKind", children = listOf(node("Text", "text" to "Unknown kinds show their children")))
        ))
        // The callback appends each event to actions in the order it fires.
        composeRule.setContent { renderComposeDslNode(tree, { id, payload -> actions += id to payload }, "root") }

        composeRule.onNodeWithText("Settings page").assertExists()
        composeRule.onNodeWithText("Inside a card").assertExists()
        composeRule.onNodeWithText("Unknown kinds show their children").assertExists()
        // onNode fails unless exactly one node matches, so the switch must be the only toggleable
        // node in the tree.
        composeRule.onNode(isToggleable()).performClick()
        composeRule.onNodeWithText("Only new").performClick()
        // The switch reports its new checked value true under "toggle". The chip reports its
        // payload prop "new" under "filter", not its selected state.
        assertEquals(listOf<Pair<String, Any?>>("toggle" to true, "filter" to "new"), actions)
    }

    @Test
    fun textInputOnAPackageScreenIsSentToItsScript() {
        // composeRule.let only returns the application context; no content has been set at this
        // point.
        val context = composeRule.let { androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>() }
        val manager = AIToolHandler.getInstance(context).getOrCreatePackageManager()
        val file = File(context.cacheDir, "greeter.toolpkg")
        // The archive holds three entries: a manifest naming one subpackage enabled by default and
        // one compose_dsl UI module "main" with entry ui/main.js, a subpackage script holding only
        // a metadata comment with no tools, and the UI script.
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("manifest.json", """{"package_name": "greeter", "version": "1.0",
                "subpackages": [{"id": "g", "entry": "g.js", "enabled_by_default": true}],
                "ui_modules": [{"id": "main", "runtime": "compose_dsl", "title": "Greeter", "entry": "ui/main.js"}]}""")
            put("g.js", "/* METADATA\n{\"name\": \"greeter_tools\", \"tools\": []}\n*/")
            // The script reuses an existing state global, so state survives when the script is
            // evaluated again. The text field routes edits to setName, which stores the event
            // payload, so the next render shows the typed name in the greeting.
            put("ui/main.js", """
                var state = (typeof state !== 'undefined') ? state : { name: "" };
                function render(ctx) {
                  return { root: { type: "Column", children: [
                    { type: "OutlinedTextField", props: { label: "Name", value: state.name, onValueChange: "setName" } },
                    { type: "Text", props: { text: "Hello, " + (state.name || "nobody") } } ] } };
                }
                function setName(e) { state.name = e.payload; }
            """.trimIndent())
        }
        manager.addPackageFileFromExternalStorage(file.path)
        // The screen below looks the package up by the name "greeter" and the module id "main", so
        // the package must be enabled first.
        assertTrue(manager.enablePackage("greeter"))

        composeRule.setContent { ToolPkgComposeDslToolScreen("greeter", "main", "Greeter") }
        waitForText("Hello, nobody")
        composeRule.onNodeWithText("Name").performTextInput("Ada")
        waitForText("Hello, Ada")
    }

    /**
     * Polls for up to 10 s. Each check advances the test clock by 500 ms and waits for idle, so
     * script calls and recompositions can finish before the tree is searched for a node with
     * exactly that text.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(10_000) {
        composeRule.mainClock.advanceTimeBy(500)
        composeRule.waitForIdle()
        composeRule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }
}
