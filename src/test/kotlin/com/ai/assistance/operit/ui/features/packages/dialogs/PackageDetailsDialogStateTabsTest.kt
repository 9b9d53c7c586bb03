/*
 * Loads a package script whose metadata declares base tools and two states, then renders its
 * details dialog and switches between state tabs. The manager is expected to pick ready as the
 * active state, and the dialog names it in the all-tools heading. Each state tab lists only that
 * state's tools.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PackageDetailsDialogStateTabsTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun detailsDialogShowsTheToolsOfEachStateTab() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val manager = AIToolHandler.getInstance(context).getOrCreatePackageManager()
        val file = File(context.cacheDir, "stateful_pkg.js").apply {
            // The JSON inside the METADATA comment holds a name, a description, the base tools and
            // a states array; each state has an id, a condition and its own tools. The function
            // body below is never called here.
            writeText("""
                /* METADATA
                {"name": "stateful_pkg", "description": "Has states",
                 "tools": [{"name": "base_tool", "description": "Always there"}],
                 "states": [
                   {"id": "offline", "condition": "network == false", "tools": [{"name": "offline_tool", "description": "Works offline"}]},
                   {"id": "ready", "condition": "true", "tools": [{"name": "ready_tool", "description": "When ready"}]}]}
                */
                function base_tool() { return 1; }
            """.trimIndent())
        }
        manager.addPackageFileFromExternalStorage(file.path)
        assertEquals("ready", manager.getActivePackageStateId("stateful_pkg"))

        composeRule.setContent { PackageDetailsDialog("stateful_pkg", "", manager, { _, _ -> }, {}) }
        composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText("base_tool")).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("All tools (active: ready)").assertExists()

        composeRule.onNodeWithText("offline").performClick()
        composeRule.onNodeWithText("offline_tool").assertExists()
        // The offline tab shows only its own tool, so base_tool disappears from the list.
        composeRule.onNodeWithText("base_tool").assertDoesNotExist()
        composeRule.onNodeWithText("ready").performClick()
        composeRule.onNodeWithText("ready_tool").assertExists()
    }
}
