/*
 * Tests the tool package manager reached through AIToolHandler. A plain script package goes
 * through import, enable and use, and then its tool runs through the handler; re-importing must
 * replace the code of a tool already in use. Zip .toolpkg containers are checked for subpackages,
 * unmet requirements, main hooks and chat-message menu items, and the load-order resolver is
 * checked on its own. The handler and manager are shared instances, so each test uses its own
 * package names.
 */
package com.ai.assistance.operit.core.tools.packTool

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.plugins.toolpkg.ToolPkgChatRuntimeHookBridge
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackageManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val handler = AIToolHandler.getInstance(context)
    private val manager = handler.getOrCreatePackageManager()

    /**
     * The METADATA JSON declares one tool, "add", with two number parameters. It is called as
     * "<package>:add", and its function returns {sum: a + b}.
     */
    private fun script(name: String) =
            """
            /* METADATA
            {"name": "$name", "description": {"en": "Math helpers"},
             "tools": [{"name": "add", "description": "Adds", "parameters": [{"name": "a", "description": "x", "type": "number"}, {"name": "b", "description": "y", "type": "number"}]}]}
            */
            function add(params) { console.log("adding"); return { sum: Number(params.a) + Number(params.b) }; }
            """.trimIndent()

    @Test
    fun importedScriptPackageRunsItsToolThroughTheHandler() {
        val file = File(context.cacheDir, "math_pkg.js").apply { writeText(script("math_pkg")) }
        assertTrue(manager.addPackageFileFromExternalStorage(file.path).message.startsWith("Imported"))
        // usePackage refuses a package that has been imported but not yet enabled.
        assertTrue(manager.usePackage("math_pkg").contains("not enabled"))
        assertTrue(manager.enablePackage("math_pkg"))
        // Once enabled, using the package lists its tool under the "package:tool" name.
        assertTrue(manager.usePackage("math_pkg").contains("math_pkg:add"))

        val result = runBlocking {
            handler.executeTool(AITool("math_pkg:add", listOf(ToolParameter("a", "2"), ToolParameter("b", "40"))))
        }
        assertTrue(result.error, result.success)
        // With a = 2 and b = 40, the sum is 42, serialised as {"sum":42}.
        assertEquals("""{"sum":42}""", result.result.toString())
        // The runtime monitor must count exactly one execution.
        assertEquals(1, manager.getToolPkgRuntimeMonitorSnapshot("math_pkg").executionCount)
    }

    @Test
    fun reimportedScriptPackageRunsItsNewCodeInAToolAlreadyInUse() {
        val file = File(context.cacheDir, "reimport_pkg.js").apply { writeText(script("reimport_pkg")) }
        manager.addPackageFileFromExternalStorage(file.path)
        manager.enablePackage("reimport_pkg")
        manager.usePackage("reimport_pkg")
        // The rewrite changes addition to multiplication. With a = 6 and b = 7 the old code gives
        // 13 and the new code 42, so 42 proves the new code ran.
        file.writeText(script("reimport_pkg").replace("Number(params.a) + Number(params.b)", "Number(params.a) * Number(params.b)"))
        manager.addPackageFileFromExternalStorage(file.path)

        val result = runBlocking {
            handler.executeTool(AITool("reimport_pkg:add", listOf(ToolParameter("a", "6"), ToolParameter("b", "7"))))
        }
        // The package is deleted before the assertion, so cleanup happens even if the assertion
        // fails.
        manager.deletePackage("reimport_pkg")
        assertEquals("""{"sum":42}""", result.result.toString())
    }

    @Test
    fun containerWithUnmetRequirementDoesNotLoad() {
        val file = File(context.cacheDir, "suite.toolpkg")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            // The container requires "base_pkg" at version 2.0 or higher, which is never installed
            // here, so the requirement stays unmet.
            put("manifest.json", """{"package_name": "suite", "version": "1.0", "main": "main.js",
                "subpackages": [{"id": "calc", "entry": "calc.js", "enabled_by_default": true}],
                "requires": [{"id": "base_pkg", "version": ">=2.0"}]}""")
            put("calc.js", script("suite_calc"))
            put("main.js", "function onEvent(e) { return e.eventName + '!'; }")
        }
        manager.addPackageFileFromExternalStorage(file.path)
        // Enabling the container still succeeds even though its requirement is not met.
        assertTrue(manager.enablePackage("suite"))
        val details = manager.getToolPkgContainerDetails("suite", context)
        // The subpackage is listed by the name in its script's metadata, "suite_calc", not by its
        // manifest id "calc".
        assertEquals(listOf("suite_calc"), details.subpackages.map { it.packageName })
        // The load error for "suite" names the missing package in quotes.
        assertTrue(manager.getPackageLoadErrors().getValue("suite").contains("'base_pkg'"))
        assertTrue(manager.usePackage("suite_calc").startsWith("Package cannot be loaded"))
        // The main hook still runs on its own.
        assertEquals("x!", manager.runToolPkgMainHook("suite", "onEvent", "e", "x", null, emptyMap()).getOrThrow())
    }

    @Test
    fun containerChatMenuItemRunsItsHookOnAMessage() {
        val file = File(context.cacheDir, "menu.toolpkg")
        ZipOutputStream(file.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            // The menu item is offered only for messages from "ai" and calls countWords in
            // main.js.
            put("manifest.json", """{"package_name": "menu", "version": "1.0", "main": "main.js",
                "subpackages": [{"id": "m", "entry": "m.js"}],
                "chat_message_menu_items": [{"id": "count", "title": {"en": "Count words"}, "senders": ["ai"], "function": "countWords"}]}""")
            put("m.js", script("menu_tools"))
            put("main.js", "function countWords(e) { return JSON.stringify({ words: e.content.split(' ').length }); }")
        }
        manager.addPackageFileFromExternalStorage(file.path)
        // No menu item from this container is offered before it is enabled.
        assertTrue(ToolPkgChatRuntimeHookBridge.menuItemsFor("ai").none { it.containerPackageName == "menu" })
        manager.enablePackage("menu")
        val item = ToolPkgChatRuntimeHookBridge.menuItemsFor("ai").single { it.containerPackageName == "menu" }
        // The senders list holds only "ai", so user messages get no item from this container.
        assertTrue(ToolPkgChatRuntimeHookBridge.menuItemsFor("user").none { it.containerPackageName == "menu" })
        // "one two three" splits on spaces into 3 words. The hook's JSON string is expected back
        // as the map words → 3.
        assertEquals(mapOf("words" to 3), ToolPkgChatRuntimeHookBridge.runMenuItem(item, "c1", "one two three", "ai").getOrThrow())
    }

    @Test
    fun loadOrderFollowsRequirements() {
        fun container(name: String, vararg requires: String) =
                ToolPkgContainerRuntime(name, "1.0", emptyList(), requires.map { ToolPkgManifestRequirement(it) })
        // b requires a, and c requires itself. The resolved order puts a before b even though b is
        // listed first, and c is left out with an error.
        val result = ToolPkgLoadOrderResolver.resolve(
                listOf(container("b", "a"), container("a"), container("c", "c")), emptyMap(), listOf("a", "b", "c"), emptyList())
        assertEquals(listOf("a", "b"), result.orderedContainers.map { it.packageName })
        assertTrue(result.errorsByContainerName.getValue("c").contains("cannot require itself"))
        // "1.9" must fail ">=1.10". This holds only if version parts are compared as numbers (9 <
        // 10) and not as text, where "1.9" would sort after "1.10".
        assertFalse(ToolPkgManifestRequirement("x", version = ">=1.10").targetVersionFailure("1.9") == null)
    }
}
