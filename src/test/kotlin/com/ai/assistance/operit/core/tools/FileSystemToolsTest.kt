/*
 * Runs the file tools through AIToolHandler in a TemporaryFolder: write, edit, read, list, grep,
 * zip and unzip; the streamed form of apply_file; failure reporting; and opening and sharing
 * through a content URI. The failure test checks that each bad call comes back as a ToolResult
 * with success false and, where checked, an error text, instead of throwing.
 */
package com.ai.assistance.operit.core.tools

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import java.io.File
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileSystemToolsTest {
    @get:Rule val tmp = TemporaryFolder()

    private val handler = AIToolHandler.getInstance(ApplicationProvider.getApplicationContext<Context>())

    /**
     * executeTool suspends, so runBlocking lets the plain test methods call it.
     */
    private fun call(name: String, vararg params: Pair<String, String>) =
            runBlocking { handler.executeTool(AITool(name, params.map { ToolParameter(it.first, it.second) })) }

    @Test
    fun writeEditReadListGrepZipThroughHandler() {
        val dir = tmp.newFolder("work")
        // The src folder does not exist yet; the later read succeeding shows that write_file
        // creates it.
        val path = File(dir, "src/a.txt").path
        assertTrue(call("write_file", "path" to path, "content" to "hello world\nsecond line\n").success)
        // "world" occurs once, so the edit applies: "hello world" becomes "hello tools".
        assertTrue(call("edit_file", "path" to path, "old" to "world", "new" to "tools").success)
        assertEquals("hello tools\nsecond line\n", call("read_file_full", "path" to path).result.toString())
        assertTrue(call("list_files", "path" to File(dir, "src").path).result.toString().contains("a.txt"))
        val grep = call("grep_code", "path" to dir.path, "pattern" to "sec.nd").result as GrepResultData
        assertEquals(1, grep.totalMatches)
        assertEquals(2, grep.matches.single().lineMatches.single().lineNumber)

        val zip = File(dir, "out.zip").path
        // a.txt ends up directly in unzipped/, so archive entries are relative to the source
        // folder and do not include "src/".
        assertTrue(call("zip_files", "source" to File(dir, "src").path, "destination" to zip).success)
        assertTrue(call("unzip_files", "source" to zip, "destination" to File(dir, "unzipped").path).success)
        assertEquals("hello tools\nsecond line\n", File(dir, "unzipped/a.txt").readText())
    }

    @Test
    fun applyFileStreamsProgressThenResult() = runBlocking {
        val file = tmp.newFile("b.txt").apply { writeText("x = 1\n") }
        val tool = AITool("apply_file", listOf(ToolParameter("path", file.path), ToolParameter("old", "x = 1"), ToolParameter("new", "x = 2")))
        // toList collects every emission until the tool finishes: two in all, a progress result
        // and then the final result.
        val results = handler.executeToolAndStream(tool).toList()
        assertEquals(2, results.size)
        assertTrue(results.last().success)
        assertEquals("x = 2\n", file.readText())
    }

    @Test
    fun failuresComeBackAsResultsNotExceptions() {
        val file = tmp.newFile("c.txt").apply { writeText("a a") }
        assertFalse(call("read_file_full", "path" to File(tmp.root, "missing.txt").path).success)
        // "a" occurs twice in "a a", so the edit is refused and the file is left unchanged.
        val ambiguous = call("edit_file", "path" to file.path, "old" to "a", "new" to "b")
        assertFalse(ambiguous.success)
        assertEquals("a a", file.readText())
        // An empty path counts as a missing parameter.
        assertTrue(call("read_file", "path" to "").error!!.contains("Missing parameter: path"))
        assertTrue(call("no_such_tool").error!!.contains("Tool not found"))
    }

    @Test
    fun openAndShareHandTheFileToOtherAppsAsAContentUri() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val file = tmp.newFile("open_share_tool_test.txt").apply { writeText("notes") }
        assertTrue(call("open_file", "path" to file.path).success)
        // nextStartedActivity returns and removes the view intent that open_file started.
        val view = shadowOf(app).nextStartedActivity
        // The file is copied into cacheDir/attachments and opened through the
        // "<package>.fileprovider" authority under the attachments path.
        assertEquals("content://${app.packageName}.fileprovider/attachments/open_share_tool_test.txt", view.data.toString())
        assertEquals("notes", File(app.cacheDir, "attachments/open_share_tool_test.txt").readText())

        assertTrue(call("share_file", "path" to file.path).success)
        // The started activity wraps the send intent in EXTRA_INTENT, as a chooser does; its
        // EXTRA_STREAM uses the content scheme, not a file path.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }
}
