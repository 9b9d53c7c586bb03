package com.ai.assistance.operit.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.ui.main.components.countWorkflows
import java.io.File
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkflowRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun workflow(id: String, updatedAt: Long, schedule: Boolean = false) = Workflow(
        id = id, name = "wf $id", updatedAt = updatedAt,
        nodes = listOf(
            TriggerNode(id = "t", triggerType = if (schedule) "schedule" else "manual"),
            ExecuteNode(id = "e", actionType = "toast", parameters = mapOf("text" to ParameterValue.NodeReference("t")))
        )
    )

    // DATA-J38: create, list (newest first) and read back through a new repository instance.
    @Test
    fun createdWorkflowsAreListedAndReadBack() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("a", 1)).getOrThrow()
        repo.createWorkflow(workflow("b", 2)).getOrThrow()
        val fresh = WorkflowRepository(context)
        assertEquals(listOf("b", "a"), fresh.getAllWorkflows().getOrThrow().map { it.id })
        assertEquals(workflow("a", 1).nodes, fresh.getWorkflowById("a").getOrThrow().nodes)
        assertEquals(2, countWorkflows(fresh))
        assertTrue(repo.createWorkflow(workflow(" ", 3)).isFailure)
    }

    @Test
    fun enablingSchedulesAndDisablingUnschedules() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("s", 1, schedule = true)).getOrThrow()
        assertTrue("s" in WorkflowRepository.scheduledWorkflowIds.value)
        assertFalse(repo.setWorkflowEnabled("s", false).getOrThrow().enabled)
        assertFalse("s" in WorkflowRepository.scheduledWorkflowIds.value)
        assertTrue(repo.setWorkflowEnabled("missing", true).isFailure)
    }

    @Test
    fun brokenFileIsSkippedInListButFailsDirectRead() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("ok", 1)).getOrThrow()
        File(repo.getWorkflowDirectory(), "bad.json").writeText("{not json")
        assertEquals(listOf("ok"), repo.getAllWorkflows().getOrThrow().map { it.id })
        assertTrue(repo.getWorkflowById("bad").isFailure)
        assertTrue(repo.getWorkflowById("none").isFailure)
    }

    @Test
    fun interruptedWriteIsReadFromBackup() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("w", 1)).getOrThrow()
        val file = repo.getWorkflowFile("w")
        file.renameTo(repo.getAtomicBackupFile(file))
        assertEquals("w", repo.getWorkflowById("w").getOrThrow().id)
        assertTrue(repo.deleteWorkflow("w").getOrThrow())
        assertTrue(repo.getWorkflowById("w").isFailure)
    }

    @Test
    fun triggerRunsTheEngineAndRecordsTheRun() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("x", 1)).getOrThrow()
        val record = repo.triggerWorkflow("x", "t").getOrThrow()
        assertEquals(ExecutionStatus.SUCCESS, record.status)
        assertEquals(record.id, repo.getLatestExecutionRecord("x")!!.id)
        val stored = repo.getWorkflowById("x").getOrThrow()
        assertEquals(1, stored.successfulExecutions)
        assertEquals(ExecutionStatus.SUCCESS, stored.lastExecutionStatus)
    }
}
