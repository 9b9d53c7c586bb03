/*
 * Checks that ProcessLimitRemover records each remove and restore run together with the shell
 * output. It also checks that a new instance reads the records back, newest first.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.processlimit

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProcessLimitRemoverTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun eachRunIsRecordedNewestFirstWithTheShellOutput() {
        val remover = ProcessLimitRemover(context)
        // No privileged shell here: the commands fail, and the record says so.
        val removed = runBlocking { remover.removeLimit() }
        assertFalse(removed.success)
        // The output echoes each command after "$ ". 2147483647 is Int.MAX_VALUE, the value the
        // remove run sets for max_phantom_processes.
        assertTrue(removed.output, removed.output.contains("$ device_config put activity_manager max_phantom_processes 2147483647"))
        runBlocking { remover.restoreLimit() }

        // A separate instance is used, so the records must be kept beyond the instance that wrote
        // them.
        val records = ProcessLimitRemover(context).records()
        // Only the two newest records are compared, since earlier runs may also be stored. Newest
        // first means restore comes before remove.
        assertEquals(listOf(ProcessLimitRemover.OPERATION_RESTORE, ProcessLimitRemover.OPERATION_REMOVE), records.map { it.operation }.take(2))
        // The stored remove record must equal the result removeLimit returned, output included.
        assertEquals(removed, records[1])
    }
}
