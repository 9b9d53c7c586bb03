/*
 * Checks the raw snapshot backup: RawSnapshotBackupManager zips filesDir, the datastore and shared
 * preferences into an archive, reporting progress stages. The first test changes the data after
 * export, then restores from the archive's file Uri and expects the exported state back exactly,
 * extra files included. The second test feeds a hand-built archive whose entry path climbs out of
 * the staging folder and expects a SecurityException with existing files left alone.
 */
package com.ai.assistance.operit.data.backup

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.backup.RawSnapshotBackupManager.ExportProgress
import com.ai.assistance.operit.data.backup.RawSnapshotBackupManager.RestoreProgress
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RawSnapshotBackupManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    // Export the data folder with progress, change the data, restore the snapshot.
    @Test
    fun exportThenRestoreBringsBackFilesPrefsAndDatastore() = runTest {
        // Seed data covers three places: a plain file under filesDir, a datastore file, and a
        // shared preferences file.
        File(context.filesDir, "workflows").mkdirs()
        File(context.filesDir, "workflows/a.json").writeText("A")
        File(context.filesDir, "datastore").mkdirs()
        File(context.filesDir, "datastore/settings.preferences_pb").writeText("D")
        // commit writes the XML synchronously, so the preferences file exists before the export
        // reads it.
        context.getSharedPreferences("p", Context.MODE_PRIVATE).edit().putString("k", "v").commit()

        val stages = mutableListOf<ExportProgress>()
        // The archive goes to cacheDir, outside filesDir, and the return value is the archive file
        // used for the restore below.
        val zip = RawSnapshotBackupManager.exportToBackupDir(
            context, RawSnapshotBackupManager.SnapshotOptions(outputDir = context.cacheDir)
        ) { stages.add(it.stage) }
        // Export reports PREPARING first and FINALIZING last, with both zipping stages somewhere
        // in between.
        assertEquals(ExportProgress.PREPARING, stages.first())
        assertEquals(ExportProgress.FINALIZING, stages.last())
        assertTrue(stages.containsAll(listOf(ExportProgress.ZIPPING_FILES, ExportProgress.ZIPPING_DATASTORE)))

        File(context.filesDir, "workflows/a.json").writeText("changed")
        // A file created after export must be gone after restore, which shows that filesDir is
        // replaced rather than merged.
        File(context.filesDir, "new.txt").writeText("gone after restore")
        File(context.filesDir, "datastore/settings.preferences_pb").delete()

        val restoreStages = mutableListOf<RestoreProgress>()
        // Unlike export, the restore callback receives the RestoreProgress value itself, not an
        // object carrying a stage.
        RawSnapshotBackupManager.restoreFromBackupUri(context, Uri.fromFile(zip)) { restoreStages.add(it) }
        assertEquals("A", File(context.filesDir, "workflows/a.json").readText())
        assertFalse(File(context.filesDir, "new.txt").exists())
        assertEquals("D", File(context.filesDir, "datastore/settings.preferences_pb").readText())
        // Shared preferences live in the app data folder, the parent of filesDir, as p.xml; the
        // restored XML must contain the key.
        assertTrue(File(context.filesDir.parentFile, "shared_prefs/p.xml").readText().contains("\"k\""))
        assertEquals(RestoreProgress.FINALIZING, restoreStages.last())
    }

    @Test
    fun restoreRejectsEntriesLeavingTheStagingFolder() = runTest {
        File(context.filesDir, "keep.txt").writeText("keep")
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("../../evil.txt")); it.write(1); it.closeEntry() }
        }.toByteArray()
        // No progress callback is passed, and runCatching captures the thrown exception for the
        // type check.
        val result = runCatching { RawSnapshotBackupManager.restoreFromStream(context, bytes.inputStream(), null) }
        assertTrue(result.exceptionOrNull() is SecurityException)
        // The existing file keeps its content, so the bad entry is rejected before any current
        // data is replaced.
        assertEquals("keep", File(context.filesDir, "keep.txt").readText())
    }
}
