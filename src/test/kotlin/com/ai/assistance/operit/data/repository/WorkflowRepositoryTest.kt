/*
 * Tests WorkflowRepository under Robolectric. Workflows are stored as files, listed newest first
 * and read back by new instances. Schedule triggers arm AlarmManager alarms, cron expressions give
 * next-run times, and broken or interrupted files are handled. Runs can be started by a direct
 * trigger, a broadcast intent or opening MainActivity. Every workflow comes from one builder: a
 * trigger node followed by a toast action whose text refers to the trigger node. Tests that wait
 * for a background run poll getLatestExecutionRecord and idle the main looper, because Robolectric
 * runs main-looper work only when it is idled.
 */
package com.ai.assistance.operit.data.repository

import androidx.test.core.app.ActivityScenario
import com.ai.assistance.operit.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.ui.main.components.countWorkflows
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkflowRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The trigger defaults to "schedule" when schedule is set and to "manual" otherwise. Only
     * schedule workflows get an interval config of 60000 ms.
     */
    private fun workflow(id: String, updatedAt: Long, schedule: Boolean = false, trigger: String = if (schedule) "schedule" else "manual") = Workflow(
        id = id, name = "wf $id", updatedAt = updatedAt,
        nodes = listOf(
            TriggerNode(
                id = "t", triggerType = trigger,
                config = if (schedule) mapOf("schedule_type" to "interval", "interval_ms" to "60000") else emptyMap()
            ),
            ExecuteNode(id = "e", actionType = "toast", parameters = mapOf("text" to ParameterValue.NodeReference("t")))
        )
    )

    // Create, list (newest first) and read back through a new repository instance.
    @Test
    fun createdWorkflowsAreListedAndReadBack() = runTest {
        val repo = WorkflowRepository(context)
        // Repository calls return Result, and getOrThrow makes any failure fail the test.
        repo.createWorkflow(workflow("a", 1)).getOrThrow()
        repo.createWorkflow(workflow("b", 2)).getOrThrow()
        val fresh = WorkflowRepository(context)
        // Listed newest first by updatedAt: b (2) before a (1).
        assertEquals(listOf("b", "a"), fresh.getAllWorkflows().getOrThrow().map { it.id })
        assertEquals(workflow("a", 1).nodes, fresh.getWorkflowById("a").getOrThrow().nodes)
        // countWorkflows from the main UI components must count the same two workflows.
        assertEquals(2, countWorkflows(fresh))
        // A blank id is rejected as a failure result.
        assertTrue(repo.createWorkflow(workflow(" ", 3)).isFailure)
    }

    // Schedule: an enabled schedule trigger arms an alarm whose broadcast runs the workflow.
    @Test
    fun enablingSchedulesAndDisablingUnschedules() = runTest {
        val repo = WorkflowRepository(context)
        // The shadow AlarmManager records scheduled alarms so the test can inspect and fire them.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val before = System.currentTimeMillis()
        repo.createWorkflow(workflow("s", 1, schedule = true)).getOrThrow()
        assertTrue("s" in WorkflowRepository.scheduledWorkflowIds.value)
        val alarm = alarms.scheduledAlarms.last()
        // The interval is 60000 ms, so the alarm time must fall 60 s after some moment between the
        // start of the test and this check.
        assertTrue(alarm.triggerAtTime in before + 60_000..System.currentTimeMillis() + 60_000)
        // Sends the alarm's saved PendingIntent by hand, as if the alarm had fired.
        context.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle()
        val record = withContext(Dispatchers.IO) {
            // Polls on Dispatchers.IO with real delays, because runTest's virtual time would skip
            // delay without waiting for the background run. The 10 s timeout bounds the wait.
            withTimeout(10_000) { while (repo.getLatestExecutionRecord("s") == null) delay(50) }
            repo.getLatestExecutionRecord("s")!!
        }
        assertEquals(ExecutionStatus.SUCCESS, record.status)
        // Disabling returns the updated workflow with enabled false, drops it from the scheduled
        // ids and cancels its alarm.
        assertFalse(repo.setWorkflowEnabled("s", false).getOrThrow().enabled)
        assertFalse("s" in WorkflowRepository.scheduledWorkflowIds.value)
        // The cancelled alarm is matched by its PendingIntent.
        assertTrue(alarms.scheduledAlarms.none { it.operation == alarm.operation })
        // Enabling an unknown id is a failure.
        assertTrue(repo.setWorkflowEnabled("missing", true).isFailure)
    }

    @Test
    fun cronSchedulesSkipToTheNextMatchingMinute() {
        // A Friday at 10:00:30 local time; the leftover milliseconds do not change minute-level
        // results.
        val friday10 = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 18, 10, 0, 30) }.timeInMillis
        // "0 9 * * 1-5" means 09:00 on weekdays. Friday's 09:00 has passed and Saturday and Sunday
        // are excluded, so the next run is Monday at 09:00, three days later (day 21).
        val next = Calendar.getInstance().apply { timeInMillis = WorkflowScheduler.nextCronTime("0 9 * * 1-5", friday10)!! }
        assertEquals(listOf(21, 9, 0), listOf(next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)))
        // Every 15 minutes: from 10:00:30 the next match is 10:15.
        val quarter = Calendar.getInstance().apply { timeInMillis = WorkflowScheduler.nextCronTime("*/15 * * * *", friday10)!! }
        assertEquals(15, quarter.get(Calendar.MINUTE))
        // Minute 61 is out of range, and an expression with four fields is malformed; both give
        // null.
        assertNull(WorkflowScheduler.nextCronTime("61 * * * *", friday10))
        assertNull(WorkflowScheduler.nextCronTime("0 9 * *", friday10))
        // An interval schedule without interval_ms has no next run time.
        assertNull(WorkflowScheduler.nextRunTime(mapOf("schedule_type" to "interval"), friday10))
    }

    @Test
    fun brokenFileIsSkippedInListButFailsDirectRead() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("ok", 1)).getOrThrow()
        // An unreadable file in the workflow directory is skipped when listing, but reading it by
        // id fails.
        File(repo.getWorkflowDirectory(), "bad.json").writeText("{not json")
        assertEquals(listOf("ok"), repo.getAllWorkflows().getOrThrow().map { it.id })
        assertTrue(repo.getWorkflowById("bad").isFailure)
        // An id with no file fails too.
        assertTrue(repo.getWorkflowById("none").isFailure)
        // Enabling rewrites only that workflow's file; the unreadable one is left alone.
        assertFalse(repo.setWorkflowEnabled("ok", false).getOrThrow().enabled)
        assertTrue(File(repo.getWorkflowDirectory(), "bad.json").isFile)
    }

    @Test
    fun interruptedWriteIsReadFromBackup() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("w", 1)).getOrThrow()
        val file = repo.getWorkflowFile("w")
        // Leaves only the backup copy, as an interrupted write would; reading by id must fall back
        // to it.
        file.renameTo(repo.getAtomicBackupFile(file))
        assertEquals("w", repo.getWorkflowById("w").getOrThrow().id)
        // Deleting must also remove the backup, since the read after it has to fail.
        assertTrue(repo.deleteWorkflow("w").getOrThrow())
        assertTrue(repo.getWorkflowById("w").isFailure)
    }

    @Test
    fun triggerRunsTheEngineAndRecordsTheRun() = runTest {
        val repo = WorkflowRepository(context)
        repo.createWorkflow(workflow("x", 1)).getOrThrow()
        // Runs workflow x from trigger node t and returns the finished execution record.
        val record = repo.triggerWorkflow("x", "t").getOrThrow()
        assertEquals(ExecutionStatus.SUCCESS, record.status)
        assertEquals(record.id, repo.getLatestExecutionRecord("x")!!.id)
        val stored = repo.getWorkflowById("x").getOrThrow()
        // The run is also counted on the stored workflow, with its last status set.
        assertEquals(1, stored.successfulExecutions)
        assertEquals(ExecutionStatus.SUCCESS, stored.lastExecutionStatus)
    }

    // An explicit broadcast to the app runs the enabled workflows whose intent trigger names its action.
    @Test
    fun broadcastIntentRunsItsIntentWorkflow() {
        // A plain blocking test rather than runTest, because it waits in real time with
        // Thread.sleep while idling the looper.
        val repo = WorkflowRepository(context)
        // Replaces the trigger config with the action test.PING and keeps the execute node.
        val wf = workflow("i", 1, trigger = "intent").let { w -> w.copy(nodes = listOf((w.nodes[0] as TriggerNode).copy(config = mapOf("action" to "test.PING"))) + w.nodes.drop(1)) }
        runBlocking { repo.createWorkflow(wf).getOrThrow() }
        // An explicit intent to WorkflowIntentReceiver with the matching action and one extra.
        context.sendBroadcast(android.content.Intent("test.PING").setClass(context, WorkflowIntentReceiver::class.java).putExtra("who", "me"))
        // Gives the run 20 s; check fails the test with a message if the deadline passes.
        val end = System.currentTimeMillis() + 20_000
        while (runBlocking { repo.getLatestExecutionRecord("i") } == null) {
            check(System.currentTimeMillis() < end) { "the intent workflow did not run" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    // Opening the app runs the enabled workflows whose trigger is app_open.
    @Test
    fun openingTheAppRunsItsAppOpenWorkflows() {
        val repo = WorkflowRepository(context)
        runBlocking { repo.createWorkflow(workflow("o", 1, trigger = "app_open")).getOrThrow() }
        // use closes the activity scenario once the wait has ended.
        ActivityScenario.launch(MainActivity::class.java).use {
            val end = System.currentTimeMillis() + 20_000
            while (runBlocking { repo.getLatestExecutionRecord("o") } == null) {
                check(System.currentTimeMillis() < end) { "the app_open workflow did not run" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }
    }
}
