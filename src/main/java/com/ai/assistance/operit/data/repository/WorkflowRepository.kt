/*
 * Stores workflows as JSON files, turns their triggers into runs and alarms, and keeps execution
 * records and counters. Every read and write goes through withWorkflowStoreLock on the IO
 * dispatcher. The lock, the schedule set, the running-job map and the change counter live in the
 * companion, so every instance shares them, including the one the schedule receiver creates for
 * each alarm. A run goes from triggerWorkflow into a fresh WorkflowExecutor, and failures before
 * any node runs are saved through persistPreExecutionFailure. After updates and deletes,
 * scheduling is adjusted outside the lock and then notifyWorkflowsChanged bumps the counter.
 */
package com.ai.assistance.operit.data.repository

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.workflow.NodeExecutionState
import com.ai.assistance.operit.core.workflow.WorkflowExecutor
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowExecutionFailureStage
import com.ai.assistance.operit.data.model.WorkflowExecutionLogEntry
import com.ai.assistance.operit.data.model.WorkflowExecutionRecord
import com.ai.assistance.operit.data.model.WorkflowLogLevel
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Workflow store: one JSON file per workflow in filesDir/workflows (written atomically, with a
 * ".bak" copy while a write is in progress), execution records in filesDir/workflow_logs/<id>.
 */
class WorkflowRepository(val context: Context) {

    /**
     * Public methods do not throw this; runCatching turns it into the failure of their Result.
     */
    class WorkflowStorageException(message: String, cause: Throwable? = null) : Exception(message, cause)

    /**
     * ignoreUnknownKeys lets files holding fields the model lacks still decode, and encodeDefaults
     * writes every field, including ones left at their default.
     */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        prettyPrint = true
    }

    /**
     * The kotlinx Mutex is not reentrant, so a block must not call another method that takes this
     * lock, such as getWorkflowById, or it suspends forever.
     */
    suspend fun <T> withWorkflowStoreLock(block: suspend () -> T): T =
        withContext(Dispatchers.IO) { storeLock.withLock { block() } }

    // ---- public API ----

    /** All workflows, most recently updated first; unreadable files are skipped with a warning. */
    suspend fun getAllWorkflows(): Result<List<Workflow>> =
        runCatching { withWorkflowStoreLock { loadSortedWorkflows() } }

    /**
     * The lookup returns null under the lock, and the throw happens after the lock is released;
     * runCatching then makes it a failed Result.
     */
    suspend fun getWorkflowById(id: String): Result<Workflow> =
        runCatching {
            withWorkflowStoreLock { getWorkflowOrNull(id) }
                ?: throw WorkflowStorageException(context.getString(R.string.workflow_not_found))
        }

    suspend fun createWorkflow(workflow: Workflow): Result<Workflow> = createWorkflowResult(workflow)

    /**
     * updatedAt is stamped before the lock is taken.
     */
    suspend fun updateWorkflow(workflow: Workflow): Result<Workflow> =
        runCatching {
            val updated = workflow.copy(updatedAt = System.currentTimeMillis())
            withWorkflowStoreLock {
                // A workflow whose main file is gone but whose .bak survives still counts as
                // existing, so an update after an interrupted write is not rejected.
                if (!hasAtomicReadableFile(getWorkflowFile(workflow.id))) {
                    throw WorkflowStorageException(context.getString(R.string.workflow_not_found))
                }
                writeWorkflowFile(updated)
            }
            // Runs after the lock is released, because scheduleWorkflow reads the file directly.
            // Disabling a workflow or removing its schedule trigger cancels its alarm.
            if (updated.enabled && hasScheduleTrigger(updated)) rescheduleWorkflow(updated.id) else unscheduleWorkflow(updated.id)
            notifyWorkflowsChanged()
            updated
        }

    suspend fun setWorkflowEnabled(id: String, enabled: Boolean): Result<Workflow> =
        setWorkflowEnabledInternal(this, id, enabled)

    suspend fun deleteWorkflow(id: String): Result<Boolean> =
        runCatching {
            // The delete runs under the lock.
            val deleted = withWorkflowStoreLock { deleteWorkflowFiles(id) }
            // Unscheduling runs even when nothing was deleted, so a leftover alarm for the id is
            // still cancelled. Observers are notified only on an actual delete.
            unscheduleWorkflow(id)
            if (deleted) notifyWorkflowsChanged()
            deleted
        }

    /** Latest execution record of the workflow, null when it never ran. */
    suspend fun getLatestExecutionRecord(workflowId: String): WorkflowExecutionRecord? =
        withContext(Dispatchers.IO) {
            // create=false keeps a read from making directories; listFiles gives null for a
            // missing directory, giving a null result. If the greatest record fails to decode, the
            // result is null, and older records are not tried.
            getExecutionLogDirectory(workflowId, false).listFiles { f -> f.name.endsWith(".json") }
                ?.maxWithOrNull(SaveExecutionRecordComparator())
                ?.let { runCatching { json.decodeFromString(WorkflowExecutionRecord.serializer(), it.readText()) }.getOrNull() }
        }

    /**
     * Starts the workflow from one of its trigger nodes and runs its node graph through the
     * workflow engine; [onNodeStateChange] follows each node's state while it runs.
     */
    suspend fun triggerWorkflow(
        workflowId: String,
        triggerNodeId: String? = null,
        currentTriggerExtras: Map<String, String> = emptyMap(),
        onNodeStateChange: (String, NodeExecutionState) -> Unit = { _, _ -> }
    ): Result<WorkflowExecutionRecord> {
        // A missing workflow is returned as the failure from getWorkflowById.
        val workflow = getWorkflowById(workflowId).getOrElse { return Result.failure(it) }
        // With a null triggerNodeId, the first TriggerNode in node order is used, whatever its
        // type.
        val trigger = workflow.nodes.filterIsInstance<TriggerNode>()
            .firstOrNull { triggerNodeId == null || it.id == triggerNodeId }
            ?: return Result.failure(WorkflowStorageException("Trigger node not found: $triggerNodeId"))
        // Registering the caller's Job lets getRunningWorkflowJobs find this run; a context with
        // no Job registers nothing.
        coroutineContext[Job]?.let { registerRunningJob(workflow.id, it) }
        val result = try {
            // A new executor is built for each run.
            WorkflowExecutor(context).executeWorkflow(workflow, trigger.id, currentTriggerExtras, onNodeStateChange)
        } catch (e: CancellationException) {
            // The coroutine is already cancelled, so suspending calls made while saving would
            // throw at once unless they run in NonCancellable. Cancellation is reported as a
            // successful Result carrying the record and is not rethrown.
            return Result.success(withContext(NonCancellable) { persistCancellationRecord(workflow, trigger.id, e) })
        } catch (e: Exception) {
            // Any other exception also becomes a success whose record describes the failure.
            return Result.success(persistStartupFailureRecord(workflow, trigger.id, e))
        }
        finishTriggerExecution(result, workflow.id, result.executionRecord.status)
        return Result.success(result.executionRecord)
    }

    /**
     * Runs each enabled workflow whose speech trigger matches recognized [text]: the trigger's
     * config "pattern" is looked for in the text (case-insensitive; a regex when "use_regex" is
     * "true"), on final results only unless "match_partial" is "true". Returns how many started.
     */
    suspend fun triggerWorkflowsBySpeechEvent(text: String, isFinal: Boolean): Int {
        // Counts launches, not finished runs; a workflow with two matching speech triggers is
        // started, and counted, twice.
        var started = 0
        // If loading fails, no workflow is checked and 0 is returned.
        for (workflow in getAllWorkflows().getOrDefault(emptyList()).filter { it.enabled }) {
            for (trigger in workflow.nodes.filterIsInstance<TriggerNode>().filter { it.triggerType == "speech" }) {
                val pattern = trigger.config["pattern"]?.takeIf { it.isNotBlank() } ?: continue
                if (!isFinal && trigger.config["match_partial"] != "true") continue
                val matched = if (trigger.config["use_regex"] == "true") {
                    // An invalid regex counts as no match instead of throwing. Example: pattern
                    // "turn on" matches "Please TURN ON the light" in both modes.
                    runCatching { Regex(pattern, RegexOption.IGNORE_CASE).containsMatchIn(text) }.getOrDefault(false)
                } else {
                    text.contains(pattern, ignoreCase = true)
                }
                if (!matched) continue
                // Each run gets its own scope, so this method returns without waiting, and the
                // run's Result is ignored.
                started++
                CoroutineScope(Dispatchers.IO).launch { triggerWorkflow(workflow.id, trigger.id, mapOf("speech_text" to text)) }
            }
        }
        return started
    }

    // ---- scheduling ----

    fun hasScheduleTrigger(workflow: Workflow): Boolean =
        workflow.nodes.any { it is TriggerNode && it.triggerType == "schedule" }

    fun scheduleWorkflow(id: String) {
        // Reads the file without the store lock, with the id check; an unreadable or missing file
        // silently leaves the workflow unscheduled.
        val workflow = runCatching { readWorkflowFile(getWorkflowFile(id), id) }.getOrNull() ?: return
        // The id enters the set only when an alarm was armed. A zero or missing interval_ms, or a
        // malformed cron expression, arms none.
        if (WorkflowScheduler.schedule(context, workflow)) scheduled.value = scheduled.value + id
    }

    fun rescheduleWorkflow(id: String) {
        // Cancelling first makes both the alarm and the set match the current config, even if the
        // new config arms nothing.
        unscheduleWorkflow(id)
        scheduleWorkflow(id)
    }

    fun unscheduleWorkflow(id: String) {
        WorkflowScheduler.cancel(context, id)
        // The id is removed even when no alarm existed.
        scheduled.value = scheduled.value - id
    }

    // ---- files ----

    fun getWorkflowDirectory(): File = File(context.filesDir, "workflows").apply { mkdirs() }

    /**
     * Example: a.json, a.json.bak, b.json.bak and c.json.tmp give a.json and b.json. The .bak of a
     * file that exists is ignored, and .tmp files are never listed.
     */
    fun listWorkflowFiles(dir: File): List<File> {
        val names = dir.listFiles()?.map { it.name }.orEmpty()
        // A workflow whose main file is missing but whose backup survived is listed by its main name.
        return names.mapNotNull { name ->
            when {
                name.endsWith(".json") -> File(dir, name)
                name.endsWith(".json.bak") && name.removeSuffix(".bak") !in names -> File(dir, name.removeSuffix(".bak"))
                else -> null
            }
        }.sortedBy { it.name }
    }

    /**
     * Different ids can map to the same name (for example "a/b" and "a:b" both give "a_b.json");
     * the id check in readWorkflowFile rejects such a file.
     */
    fun getWorkflowFile(id: String): File = File(getWorkflowDirectory(), "${sanitize(id)}.json")

    fun getAtomicBackupFile(file: File): File = File(file.parentFile, file.name + ".bak")

    /** True when the file or, after an interrupted write, its backup can be read. */
    fun hasAtomicReadableFile(file: File): Boolean = file.isFile || getAtomicBackupFile(file).isFile

    fun readWorkflowFile(file: File, id: String? = null): Workflow {
        // Falls back to the backup when the main file is missing. If neither exists, readText
        // throws.
        val source = if (file.isFile) file else getAtomicBackupFile(file)
        val workflow = json.decodeFromString(Workflow.serializer(), source.readText())
        if (id != null && workflow.id != id) {
            throw WorkflowStorageException("Workflow file ${file.name} holds id ${workflow.id}, expected $id")
        }
        return workflow
    }

    /** Writes through a temp file; the old content stays in the backup file until the rename succeeds. */
    fun writeTextAtomically(file: File, text: String) {
        file.parentFile?.mkdirs()
        val backup = getAtomicBackupFile(file)
        val temp = File(file.parentFile, file.name + ".tmp")
        // The temp file is written first, so a failure here leaves the current file untouched.
        temp.writeText(text)
        if (file.exists()) {
            // The stale backup is removed so the rename has no existing target.
            backup.delete()
            if (!file.renameTo(backup)) throw WorkflowStorageException("Cannot back up ${file.name}")
        }
        if (!temp.renameTo(file)) {
            // Puts the old content back when the new file cannot take its place.
            backup.renameTo(file)
            throw WorkflowStorageException("Cannot write ${file.name}")
        }
        // A crash before this line leaves a .bak behind, which hasAtomicReadableFile,
        // readWorkflowFile and listWorkflowFiles then use.
        backup.delete()
    }

    fun getExecutionLogDirectory(id: String, create: Boolean): File =
        File(File(context.filesDir, "workflow_logs"), sanitize(id)).apply { if (create) mkdirs() }

    /** Keeps at most [MAX_EXECUTION_RECORDS] records per workflow, dropping the oldest. */
    suspend fun saveExecutionRecord(record: WorkflowExecutionRecord) = withContext(Dispatchers.IO) {
        // The file name starts with startTime, followed by the sanitized record id.
        val dir = getExecutionLogDirectory(record.workflowId, true)
        File(dir, "${record.startTime}_${sanitize(record.id)}.json")
            .writeText(json.encodeToString(WorkflowExecutionRecord.serializer(), record))
        // The first entries in comparator order are deleted: 53 files delete 3, and 50 or fewer
        // delete none. getLatestExecutionRecord takes the greatest in the same order.
        val files = dir.listFiles { f -> f.name.endsWith(".json") }.orEmpty().sortedWith(SaveExecutionRecordComparator())
        files.take((files.size - MAX_EXECUTION_RECORDS).coerceAtLeast(0)).forEach { it.delete() }
    }

    suspend fun updateExecutionStatistics(workflowId: String, executionStatus: ExecutionStatus, executionDurationMs: Long) {
        // The counters are updated under the lock. For a missing workflow nothing is written, but
        // observers are still notified.
        withWorkflowStoreLock {
            val workflow = getWorkflowOrNull(workflowId) ?: return@withWorkflowStoreLock
            // CANCELLED raises only totalExecutions; SUCCESS and FAILED also raise their own
            // counter. lastExecutionTime is the time of this call, not the run's end.
            writeWorkflowFile(
                workflow.copy(
                    lastExecutionTime = System.currentTimeMillis(),
                    lastExecutionStatus = executionStatus,
                    totalExecutions = workflow.totalExecutions + 1,
                    successfulExecutions = workflow.successfulExecutions + if (executionStatus == ExecutionStatus.SUCCESS) 1 else 0,
                    failedExecutions = workflow.failedExecutions + if (executionStatus == ExecutionStatus.FAILED) 1 else 0
                )
            )
        }
        notifyWorkflowsChanged()
    }

    /** Records a run that failed before any node ran (startup error or cancellation). */
    suspend fun persistPreExecutionFailure(
        workflow: Workflow,
        triggerNodeId: String,
        failureStage: WorkflowExecutionFailureStage,
        errorMessage: String,
        logLevel: WorkflowLogLevel,
    ): WorkflowExecutionRecord {
        val now = System.currentTimeMillis()
        // Only the CANCELLATION stage yields CANCELLED; every other stage is FAILED.
        val status = if (failureStage == WorkflowExecutionFailureStage.CANCELLATION) ExecutionStatus.CANCELLED else ExecutionStatus.FAILED
        // startTime equals endTime, and statistics get a duration of 0.
        val record = WorkflowExecutionRecord(
            workflowId = workflow.id,
            workflowName = workflow.name,
            triggerNodeId = triggerNodeId,
            status = status,
            startTime = now,
            endTime = now,
            failureStage = failureStage,
            errorMessage = errorMessage,
            logs = listOf(WorkflowExecutionLogEntry(timestamp = now, level = logLevel, message = errorMessage))
        )
        // The record is written before the counters; a failure in between leaves a record that was
        // not counted.
        saveExecutionRecord(record)
        updateExecutionStatistics(workflow.id, status, 0L)
        return record
    }

    /**
     * Example: "my flow/1" becomes "my_flow_1".
     */
    private fun sanitize(id: String): String = id.replace(Regex("[^A-Za-z0-9._-]"), "_")

    companion object {
        private const val MAX_EXECUTION_RECORDS = 50
        // Shared by every repository instance, so separate instances still serialize their file
        // access.
        private val storeLock = Mutex()
        // Each set is a concurrent key set, so an add and the completion handler's remove may run
        // on different threads.
        private val runningJobs = ConcurrentHashMap<String, MutableSet<Job>>()
        // Held in memory only: a new process starts with an empty set until scheduleWorkflow arms
        // alarms again.
        private val scheduled = MutableStateFlow<Set<String>>(emptySet())

        /** Ids of workflows with an active schedule. */
        val scheduledWorkflowIds: StateFlow<Set<String>> = scheduled

        // With no replay, a warning emitted while nobody collects is lost; the buffer of 8 lets
        // tryEmit succeed without suspending.
        val workflowStorageWarnings = MutableSharedFlow<String>(extraBufferCapacity = 8)

        private val changes = MutableStateFlow(0L)
        /** Bumped on every change to the stored workflows. */
        val workflowsChanged: StateFlow<Long> = changes

        fun notifyWorkflowsChanged() {
            // Only the change matters, not the number; each bump yields a new value, so StateFlow
            // emits it.
            changes.value = changes.value + 1
        }

        fun registerRunningJob(id: String, job: Job) {
            // Several runs of one workflow may be registered at once.
            runningJobs.getOrPut(id) { ConcurrentHashMap.newKeySet() }.add(job)
            // The job removes itself when it completes, and a job that is already complete runs
            // the handler at once; its empty set stays in the map.
            job.invokeOnCompletion { runningJobs[id]?.remove(job) }
        }

        /** Active jobs of the workflow; [targetJob] names one run (a job already finished gives none). */
        fun getRunningWorkflowJobs(id: String, targetJob: Job): List<Job> =
            runningJobs[id].orEmpty().filter { it.isActive && (it == targetJob || targetJob.children.any { c -> c == it }) }
    }
}
