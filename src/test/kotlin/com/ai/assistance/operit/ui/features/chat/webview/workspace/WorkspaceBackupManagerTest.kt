/*
 * Checks that a workspace snapshot filed under a timestamp can be diffed against and restored. In
 * the first test, files are edited, deleted and added after a snapshot at 1,000. getChanges must
 * report each change by relative path, and restoreBackup must put the folder back exactly,
 * removing new folders too. The second test expects an empty folder inside .git to survive a
 * restore.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkspaceBackupManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun restoreUndoesEditsDeletionsAndNewFilesSinceTheSnapshot() {
        val workspace = Files.createTempDirectory("ws").toFile()
        File(workspace, "index.html").writeText("<h1>v1</h1>")
        File(workspace, "src/app.js").apply { parentFile!!.mkdirs() }.writeText("console.log(1)")
        val manager = WorkspaceBackupManager.getInstance(context)
        manager.createBackup(workspace, 1_000L)

        File(workspace, "index.html").writeText("<h1>v2, longer</h1>")
        File(workspace, "src/app.js").delete()
        File(workspace, "new/extra.txt").apply { parentFile!!.mkdirs() }.writeText("added")

        // The expected list is in path order, not in the order the edits were made (modify,
        // delete, add), with one entry per changed file.
        assertEquals(
            listOf(
                WorkspaceBackupManager.WorkspaceFileChange("index.html", WorkspaceBackupManager.ChangeType.MODIFIED),
                WorkspaceBackupManager.WorkspaceFileChange("new/extra.txt", WorkspaceBackupManager.ChangeType.ADDED),
                WorkspaceBackupManager.WorkspaceFileChange("src/app.js", WorkspaceBackupManager.ChangeType.DELETED)
            ),
            manager.getChanges(workspace, 5_000L)
        )
        // A later message finds the snapshot taken before it; an earlier one has none.
        assertFalse(manager.restoreBackup(workspace, 999L))
        assertTrue(manager.restoreBackup(workspace, 5_000L))

        assertEquals("<h1>v1</h1>", File(workspace, "index.html").readText())
        assertEquals("console.log(1)", File(workspace, "src/app.js").readText())
        // Restoring removes not only the added file but also the new folder that held it.
        assertFalse(File(workspace, "new").exists())
        assertTrue(manager.getChanges(workspace, 5_000L).isEmpty())
    }

    @Test
    fun restoreKeepsEmptyFoldersInsideAGitRepository() {
        val workspace = Files.createTempDirectory("ws").toFile()
        File(workspace, ".git/refs/tags").mkdirs()
        File(workspace, ".git/HEAD").writeText("ref: refs/heads/main")
        val manager = WorkspaceBackupManager.getInstance(context)
        manager.createBackup(workspace, 1_000L)
        File(workspace, "added.txt").writeText("added")

        assertTrue(manager.restoreBackup(workspace, 5_000L))

        assertFalse(File(workspace, "added.txt").exists())
        // Unlike the new folder in the first test, which was created after the snapshot, this
        // empty directory existed when the snapshot was taken and is expected to stay.
        assertTrue(File(workspace, ".git/refs/tags").isDirectory)
    }
}
