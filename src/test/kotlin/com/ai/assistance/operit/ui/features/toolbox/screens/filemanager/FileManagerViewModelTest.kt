/*
 * Tests FileManagerViewModel on real files in a folder under the app's files directory, run under
 * Robolectric. The tests cover listing a folder, copying and cutting through the view model's
 * clipboard, pasting with numbered names when a name is taken, deleting, and opening a bookmarked
 * folder as its own environment. Each test navigates before it pastes or reads `files`, because
 * both work on the current path.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel.FileManagerViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileManagerViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit 4 builds a new test instance for each test method, so this wipe and recreate gives
     * every test an empty fm_test folder.
     */
    private val root = File(app.filesDir, "fm_test").apply { deleteRecursively(); mkdirs() }
    private val viewModel = FileManagerViewModel(app)

    @Test
    fun listsAFolderAndCopiesAFileIntoAnother() = runBlocking {
        File(root, "b.txt").writeText("bee")
        File(root, "a_dir").mkdirs()
        val target = File(root, "target").apply { mkdirs() }

        viewModel.navigateTo(root.path)
        // The expected order lists folders before files, each group by name: a_dir and target,
        // then b.txt.
        assertEquals(listOf("a_dir", "target", "b.txt"), viewModel.files.map { it.name })

        viewModel.copyToClipboard(listOf(File(root, "b.txt").path))
        viewModel.navigateTo(target.path)
        // The first paste writes b.txt into target, and the return value is the number of items
        // pasted.
        assertEquals(1, viewModel.paste())
        // A copied entry stays on the clipboard, so a second paste works. It finds b.txt taken and
        // writes the copy under a numbered name.
        assertEquals(1, viewModel.paste())
        // The names sort "b (1).txt" before "b.txt" because after the shared "b", a space sorts
        // before a dot.
        assertEquals(listOf("b (1).txt", "b.txt"), viewModel.files.map { it.name })
        assertEquals("bee", File(target, "b.txt").readText())
        // A copy leaves its source in place, unlike the cut in the next test.
        assertTrue(File(root, "b.txt").exists())
    }

    @Test
    fun aPastedHiddenFileKeepsItsNameBeforeTheNumber() = runBlocking {
        File(root, ".env").writeText("e")
        viewModel.navigateTo(root.path)

        viewModel.copyToClipboard(listOf(File(root, ".env").path))
        assertEquals(1, viewModel.paste())
        // For a name that starts with a dot, the whole name is kept and the number goes after it:
        // ".env" becomes ".env (1)", not " (1).env".
        assertEquals("e", File(root, ".env (1)").readText())
    }

    @Test
    fun cutMovesOnceAndAFolderIsNotPastedIntoItself() = runBlocking {
        val dir = File(root, "dir").apply { mkdirs() }
        File(dir, "x.txt").writeText("x")
        viewModel.navigateTo(dir.path)

        viewModel.copyToClipboard(listOf(dir.path))
        // The current path is dir and the clipboard holds dir itself, so nothing is pasted (0) and
        // `error` is set instead.
        assertEquals(0, viewModel.paste())
        assertTrue(viewModel.error!!.contains("into itself"))

        viewModel.copyToClipboard(listOf(File(dir, "x.txt").path), cut = true)
        viewModel.navigateTo(root.path)
        assertEquals(1, viewModel.paste())
        assertFalse(File(dir, "x.txt").exists())
        assertTrue(viewModel.clipboard.isEmpty())
        // delete returns how many of the given paths it removed, and it reloads the listing
        // checked on the next line.
        assertEquals(1, viewModel.delete(listOf(File(root, "x.txt").path)))
        assertEquals(listOf("dir"), viewModel.files.map { it.name })
    }

    @Test
    fun bookmarkedFolderOpensAsItsOwnEnvironment() = runBlocking {
        val docs = File(root, "docs").apply { mkdirs() }
        File(docs, "note.md").writeText("n")
        viewModel.navigateTo(docs.path)
        viewModel.bookmarkCurrentFolder()
        // The bookmark is stored in apiPreferences' safBookmarksFlow under the folder's file Uri
        // string. first() reads the list as stored now.
        val bookmark = viewModel.apiPreferences.safBookmarksFlow.first().single { it.uri == Uri.fromFile(docs).toString() }
        viewModel.navigateTo(root.path)

        // The second argument becomes the current environment's name, and the current path becomes
        // the bookmarked folder.
        viewModel.openBookmark(bookmark, "repo:${bookmark.name}")
        assertEquals("repo:docs", viewModel.currentEnvironment)
        assertEquals(docs.path, viewModel.currentPath)
        // openBookmark alone does not fill `files`, so the listing is loaded explicitly.
        viewModel.loadFiles()
        assertEquals(listOf("note.md"), viewModel.files.map { it.name })

        viewModel.removeBookmark(bookmark, "repo:docs")
        // Removing the bookmark of the environment now in use returns the view model to the local
        // environment.
        assertEquals(FileManagerViewModel.LOCAL_ENVIRONMENT, viewModel.currentEnvironment)
    }
}
