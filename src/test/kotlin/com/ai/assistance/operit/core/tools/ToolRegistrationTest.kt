/*
 * Checks the handler after registerDefaultTools: which tools count as dangerous, the
 * human-readable descriptions built from a tool's parameters, and the values the sleep tool
 * reports.
 */
package com.ai.assistance.operit.core.tools

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolRegistrationTest {
    /**
     * The default tools are registered as each test instance is built, so every test sees them
     * before its first call.
     */
    private val handler = AIToolHandler.getInstance(ApplicationProvider.getApplicationContext<Context>()).apply { registerDefaultTools() }

    @Test
    fun dangerChecksAndPromptDescriptions() {
        assertTrue(handler.isDangerousOperation(AITool("delete_file")))
        assertFalse(handler.isDangerousOperation(AITool("read_file")))
        val move = AITool("move_memories", listOf(ToolParameter("source_folder_path", "a"), ToolParameter("target_folder_path", "b")))
        assertEquals("Move memories from 'a' to 'b'", handler.getOperationDescription(move))
        // Only source_title is given, so the description falls back to the text "unknown link".
        assertEquals("Delete memory link: unknown link", handler.getOperationDescription(AITool("delete_memory_link", listOf(ToolParameter("source_title", "x")))))
    }

    @Test
    fun sleepIsCappedAndReported() {
        val result = runBlocking { handler.executeTool(AITool("sleep", listOf(ToolParameter("duration_ms", "5")))) }
        // A 5 ms request is expected to come back as SleepResultData(5, 5), with both values equal
        // to the requested duration.
        assertEquals(SleepResultData(5, 5), result.result)
    }
}
