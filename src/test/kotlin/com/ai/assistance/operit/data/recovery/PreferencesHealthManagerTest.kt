/*
 * Tests PreferencesHealthManager on three files in its configuration directory. One is written as
 * raw bytes, one is a valid preferences file with malformed JSON under plugin_order_json, and one
 * holds valid JSON there. inspect must report the first as corrupt and the second as a domain
 * issue. repair must then back up and delete exactly the repairable files, leaving the good file
 * and a report with nothing left to repair.
 */
package com.ai.assistance.operit.data.recovery

import android.content.Context
import androidx.datastore.preferences.core.PreferencesFileSerializer
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreferencesHealthManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun inspectFindsBrokenFilesAndRepairBacksUpAndDeletesThem() = runTest {
        val dir = PreferencesHealthManager.configurationDir(context).apply { mkdirs() }
        // Written directly rather than through PreferencesFileSerializer, and the report is
        // expected to list it as corrupt.
        File(dir, "corrupt.preferences_pb").writeBytes(byteArrayOf(0x7f, 0x01, 0x02))
        File(dir, "badjson.preferences_pb").outputStream().use {
            PreferencesFileSerializer.writeTo(mutablePreferencesOf(stringPreferencesKey("plugin_order_json") to "[oops"), it)
        }
        File(dir, "good.preferences_pb").outputStream().use {
            PreferencesFileSerializer.writeTo(mutablePreferencesOf(stringPreferencesKey("plugin_order_json") to "[\"a\"]"), it)
        }

        val report = PreferencesHealthManager.inspect(context)
        assertEquals(listOf("corrupt.preferences_pb"), report.corruptFileNames)
        assertEquals(listOf("badjson.preferences_pb"), report.domainIssueFileNames)
        assertTrue(report.canRepair)

        val result = PreferencesHealthManager.repair(context)
        // Compared as sets, so the order in which names are listed does not matter.
        assertEquals(report.repairableFileNames.toSet(), result.deletedFileNames.toSet())
        // A copy of the corrupt file must exist under result.backupDir while the original is gone.
        assertTrue(File(result.backupDir, "corrupt.preferences_pb").isFile)
        assertFalse(File(dir, "corrupt.preferences_pb").exists())
        assertTrue(File(dir, "good.preferences_pb").exists())
        // The report inside the repair result is taken after the deletions, so it has nothing left
        // to repair.
        assertFalse(result.report.canRepair)
    }
}
