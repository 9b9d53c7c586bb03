/*
 * Drives the workspace browser's top-level functions against a real temporary folder. The Compose
 * state they write is held in fields that JUnit recreates for each test. One test checks the
 * folder-first listing, the size and date sorts, entering and leaving a subfolder, deleting it and
 * loading a missing path. The other registers a root name for the folder's URI, bookmarks it and
 * browses it, then expects the bookmark removed afterwards.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.preferences.ApiPreferences
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileBrowserOperationsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val toolHandler = AIToolHandler.getInstance(context)
    private val environment = mutableStateOf<String?>(null)
    private val fileList = mutableStateOf<List<DirectoryEntry>>(emptyList())
    private val currentPath = mutableStateOf("")
    private val isLoading = mutableStateOf(false)

    /**
     * Builds a fresh folder whose three files differ in every sort key, so each order is distinct.
     * By name the order is a.txt, B.md, c.txt. By size it is B.md (300 chars), c.txt (100), a.txt
     * (10). By modification time it is c.txt (3,000,000 ms), a.txt (2,000,000), B.md (1,000,000).
     * The docs folder, with one file inside, covers folder-first ordering and navigation.
     */
    private fun workspace(): File = Files.createTempDirectory("browse").toFile().apply {
        File(this, "a.txt").apply { writeText("a".repeat(10)); setLastModified(2_000_000L) }
        File(this, "B.md").apply { writeText("b".repeat(300)); setLastModified(1_000_000L) }
        File(this, "c.txt").apply { writeText("c".repeat(100)); setLastModified(3_000_000L) }
        File(this, "docs").mkdirs()
        File(this, "docs/readme.txt").writeText("inside")
    }

    /**
     * coroutineScope does not return until every child launched in it completes. Its scope is
     * passed as the first argument, so load waits until the listing is written before the
     * assertions read it.
     */
    private fun load(path: String) = runBlocking {
        coroutineScope { loadDirectory(this, isLoading, toolHandler, environment, fileList, currentPath, path) }
    }

    @Test
    fun listsFoldersFirstSortsByEachKeyAndDeletes() {
        val dir = workspace()
        load(dir.path)
        assertEquals(dir.path, currentPath.value)
        // Folders come first, and names are compared without regard to case: B.md falls between
        // a.txt and c.txt, where a plain character comparison would put the upper-case B first.
        assertEquals(listOf("docs", "a.txt", "B.md", "c.txt"), fileList.value.map { it.name })
        assertEquals(listOf("docs", "B.md", "c.txt", "a.txt"), sortDirectoryEntries(fileList.value, FileSortMode.SIZE).map { it.name })
        assertEquals(listOf("docs", "c.txt", "a.txt", "B.md"), sortDirectoryEntries(fileList.value, FileSortMode.LAST_MODIFIED).map { it.name })

        // Into the folder and back up again.
        load(File(dir, "docs").path)
        assertEquals(listOf("readme.txt"), fileList.value.map { it.name })
        load(File(currentPath.value).parent!!)
        assertEquals(dir.path, currentPath.value)

        // The next assertion shows that the deletion reloads the current folder, so the removed
        // folder leaves the listing without another load call.
        runBlocking { coroutineScope { deleteFile(this, toolHandler, isLoading, environment, currentPath, fileList, File(dir, "docs").path) } }
        assertFalse(File(dir, "docs").exists())
        assertEquals(listOf("a.txt", "B.md", "c.txt"), fileList.value.map { it.name })

        // A missing folder leaves the listing as it was.
        load(File(dir, "missing").path)
        assertEquals(dir.path, currentPath.value)
    }

    @Test
    fun aBookmarkIsSavedBrowsedAndRemoved() {
        val dir = workspace()
        val uri = Uri.fromFile(dir)
        val prefs = ApiPreferences.getInstance(context)
        SafWorkspaceRoots.register(context, "repo:Docs", uri)
        runBlocking {
            coroutineScope { addSafBookmarkAndLoad(prefs, uri, "Docs", environment, this, isLoading, toolHandler, fileList, currentPath) }
        }
        assertTrue(runBlocking { prefs.safBookmarksFlow.first() }.any { it.uri == uri.toString() && it.name == "Docs" })
        assertEquals("repo:Docs", environment.value)
        assertEquals("/", currentPath.value)
        assertEquals(listOf("docs", "a.txt", "B.md", "c.txt"), fileList.value.map { it.name })

        runBlocking {
            coroutineScope {
                loadBookmarkContents(prefs, ApiPreferences.SafBookmark(uri.toString(), "Docs"), "repo:Docs", dir.path, environment, this, isLoading, toolHandler, fileList, currentPath)
            }
        }
        assertFalse(runBlocking { prefs.safBookmarksFlow.first() }.any { it.uri == uri.toString() })
        assertNull(environment.value)
        assertEquals(dir.path, currentPath.value)
    }
}
