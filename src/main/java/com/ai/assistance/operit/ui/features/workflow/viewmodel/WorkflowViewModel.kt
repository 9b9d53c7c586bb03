/*
 * Holds the Compose state behind the workflow screens and sends every change through
 * WorkflowRepository. Loads run in viewModelScope, and two request counters make sure only the
 * newest load's result is shown. Node and connection edits go through editWorkflow, which reads
 * the stored workflow, applies a change under a mutex, writes it back and then sets
 * currentWorkflow. A run clears nodeExecutionStates, lets the repository report node states into
 * it, and then stores the resulting record in latestExecutionRecord. Built-in templates arrange
 * nodes into rows and edges and are created like any new workflow, and every failure ends up as a
 * message in error.
 */
package com.ai.assistance.operit.ui.features.workflow.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.workflow.NodeExecutionState
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.NodePosition
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowExecutionRecord
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.data.model.WorkflowNodeConnection
import com.ai.assistance.operit.data.model.ConditionNode
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExtractNode
import com.ai.assistance.operit.data.model.LogicNode
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.ConditionOperator
import com.ai.assistance.operit.data.model.ExtractMode
import com.ai.assistance.operit.data.model.LogicOperator
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.repository.WorkflowRepository
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** State and operations of the workflow list and detail screens. */
class WorkflowViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * One repository per view model. The change and warning flows collected in init are read from
     * WorkflowRepository's companion, not from this instance.
     */
    val repository = WorkflowRepository(app)
    /**
     * Built on the first read of this property, not when the view model is constructed.
     */
    val packageManager: PackageManager by lazy { PackageManager.getInstance(app, AIToolHandler.getInstance(app)) }

    var workflows by mutableStateOf<List<Workflow>>(emptyList())
    var currentWorkflow by mutableStateOf<Workflow?>(null)
    var latestExecutionRecord by mutableStateOf<WorkflowExecutionRecord?>(null)
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var isExecuting by mutableStateOf(false)

    /**
     * Emptied at the start of each triggerWorkflow run. nodeExecutionStates below is a read-only
     * view of this same flow.
     */
    val _nodeExecutionStates = MutableStateFlow<Map<String, NodeExecutionState>>(emptyMap())
    val nodeExecutionStates: StateFlow<Map<String, NodeExecutionState>> = _nodeExecutionStates

    /**
     * Each counter goes up once per load request. A finished load applies its result only if its
     * id still equals the counter's current value.
     */
    private val workflowsLoadRequestId = AtomicLong(0)
    private val workflowLoadRequestId = AtomicLong(0)
    /**
     * Serializes the read-change-write sequence in editWorkflow. Without it, two edits launched
     * close together could both read the same stored workflow, and the second write would drop the
     * first edit.
     */
    private val editMutex = Mutex()

    init {
        viewModelScope.launch { InitialWorkflowLoad(this@WorkflowViewModel)(Unit) }
        // Every change to the store (from here, the AI tools or a trigger) reloads what is shown.
        viewModelScope.launch {
            val loader = WorkflowLoader(this@WorkflowViewModel)
            // drop(1) skips the first value this collector receives, so the loader runs only on
            // later changes. The initial load above covers the state at start.
            WorkflowRepository.workflowsChanged.drop(1).collect { loader(Unit) }
        }
        viewModelScope.launch {
            val setter = WorkflowErrorSetter(this@WorkflowViewModel)
            // Each storage warning becomes the current error message.
            WorkflowRepository.workflowStorageWarnings.collect { setter(it) }
        }
    }

    // ---- loading ----

    fun loadWorkflows(showLoading: Boolean = true) {
        viewModelScope.launch { LoadWorkflowsTask(showLoading, this@WorkflowViewModel)(this) }
    }

    fun loadWorkflow(id: String, showLoading: Boolean = true) {
        viewModelScope.launch { LoadWorkflowTask(showLoading, this@WorkflowViewModel, id)(this) }
    }

    fun nextWorkflowsLoadRequestId(): Long = workflowsLoadRequestId.incrementAndGet()

    fun nextWorkflowLoadRequestId(): Long = workflowLoadRequestId.incrementAndGet()

    /** Loads the list; a result arriving after a newer request started is dropped. */
    suspend fun loadWorkflowsInternal(showLoading: Boolean, requestId: Long) {
        if (showLoading) loading = true
        val result = repository.getAllWorkflows()
        // For example, if requests 1 and 2 are both in flight and request 1 finishes last, the
        // counter reads 2, so request 1's list or error is discarded.
        if (requestId == workflowsLoadRequestId.get()) {
            result.fold(
                onSuccess = { workflows = it },
                onFailure = { error = it.message ?: app.getString(R.string.workflow_load_failed) }
            )
        }
        // The loading flag is cleared even when the result was discarded as stale.
        if (showLoading) loading = false
    }

    /** Loads one workflow and its latest run; a result arriving after a newer request started is dropped. */
    suspend fun loadWorkflowInternal(id: String, showLoading: Boolean, requestId: Long) {
        if (showLoading) loading = true
        val result = repository.getWorkflowById(id)
        // Same staleness rule as the list load, but with the separate single-workflow counter, so
        // list and detail loads never cancel each other out.
        if (requestId == workflowLoadRequestId.get()) {
            result.fold(
                onSuccess = {
                    currentWorkflow = it
                    loadLatestExecutionRecordInternal(id)
                },
                onFailure = { error = it.message ?: app.getString(R.string.workflow_load_failed) }
            )
        }
        if (showLoading) loading = false
    }

    suspend fun loadLatestExecutionRecordInternal(id: String) {
        // No request check here, so whichever call finishes last sets the record.
        latestExecutionRecord = repository.getLatestExecutionRecord(id)
    }

    fun clearError() {
        error = null
    }

    // The JVM name differs from the error property's setter, which has the same signature.
    @JvmName("setErrorMessage")
    fun setError(message: String) {
        error = message
    }

    // ---- workflows ----

    fun createWorkflow(name: String, description: String, onCreated: (Workflow) -> Unit = WorkflowCreatedCallback) {
        // Only the name and description are given; every other Workflow field keeps its default
        // value.
        createWorkflow(Workflow(name = name, description = description), onCreated)
    }

    private fun createWorkflow(workflow: Workflow, onCreated: (Workflow) -> Unit) {
        viewModelScope.launch {
            // On success the list is reloaded without the spinner, and the callback gets the
            // workflow the repository returned.
            repository.createWorkflow(workflow).fold(
                onSuccess = {
                    loadWorkflows(showLoading = false)
                    onCreated(it)
                },
                onFailure = { error = it.message ?: app.getString(R.string.workflow_create_failed) }
            )
        }
    }

    fun updateWorkflow(workflow: Workflow, onSuccess: () -> Unit = UpdateWorkflowNoOp) {
        viewModelScope.launch {
            repository.updateWorkflow(workflow).fold(
                onSuccess = {
                    if (currentWorkflow?.id == it.id) currentWorkflow = it
                    onSuccess()
                },
                onFailure = { error = it.message ?: app.getString(R.string.workflow_update_failed) }
            )
        }
    }

    fun deleteWorkflow(id: String, onSuccess: () -> Unit = DeleteWorkflowCallback) {
        viewModelScope.launch {
            repository.deleteWorkflow(id).fold(
                onSuccess = {
                    workflows = workflows.filterNot { w -> w.id == id }
                    if (currentWorkflow?.id == id) currentWorkflow = null
                    onSuccess()
                },
                onFailure = { error = it.message ?: app.getString(R.string.workflow_delete_failed) }
            )
        }
    }

    fun deleteWorkflows(ids: Set<String>, onSuccess: () -> Unit = DeleteWorkflowsCallback) {
        viewModelScope.launch {
            // map runs every deletion, even after one fails, and only the first failure's message
            // is kept. An empty set yields no failure, so onSuccess runs.
            val failure = ids.map { repository.deleteWorkflow(it) }.firstOrNull { it.isFailure }
            // All requested ids leave the shown list, whether or not their deletion succeeded.
            workflows = workflows.filterNot { it.id in ids }
            if (failure != null) {
                error = failure.exceptionOrNull()?.message ?: app.getString(R.string.workflow_delete_failed)
            } else {
                onSuccess()
            }
        }
    }

    /** Runs the workflow from its manual trigger (or its first trigger); node states follow the run. */
    fun triggerWorkflow(id: String, onSuccess: (String) -> Unit = TriggerWorkflowCallback1) {
        viewModelScope.launch {
            // Uses the workflow already on screen when the ids match. Otherwise it reads the
            // stored copy, and a failed read counts as no workflow.
            val workflow = currentWorkflow?.takeIf { it.id == id } ?: repository.getWorkflowById(id).getOrNull()
            // A trigger of type "manual" is preferred. Otherwise the first trigger in node order
            // is used, and no trigger node at all ends the call with an error.
            val trigger = workflow?.nodes?.filterIsInstance<TriggerNode>()
                ?.let { triggers -> triggers.firstOrNull { it.triggerType == "manual" } ?: triggers.firstOrNull() }
            if (trigger == null) {
                error = app.getString(R.string.workflow_log_no_trigger_node)
                return@launch
            }
            // Clearing first keeps node states from an earlier run off the canvas during this one.
            _nodeExecutionStates.value = emptyMap()
            isExecuting = true
            // The finally block resets isExecuting even if the run throws or the coroutine is
            // cancelled.
            try {
                repository.triggerWorkflow(id, trigger.id, onNodeStateChange = TriggerWorkflowNodeStateUpdate(this@WorkflowViewModel)).fold(
                    onSuccess = { record ->
                        latestExecutionRecord = record
                        if (record.status == ExecutionStatus.SUCCESS) {
                            onSuccess(app.getString(R.string.workflow_execute_success))
                        } else {
                            error = record.errorMessage ?: app.getString(R.string.workflow_execute_failed)
                        }
                    },
                    onFailure = { error = it.message ?: app.getString(R.string.workflow_trigger_failed) }
                )
            } finally {
                isExecuting = false
            }
            // Reloads the workflow and its latest record without the spinner, after the execution
            // flag is already cleared.
            loadWorkflow(id, showLoading = false)
        }
    }

    fun scheduleWorkflow(id: String, onSuccess: () -> Unit = ScheduleWorkflowCallback) {
        // Runs on the caller's thread, with onSuccess following immediately.
        repository.scheduleWorkflow(id)
        onSuccess()
    }

    fun unscheduleWorkflow(id: String, onSuccess: () -> Unit = UnscheduleWorkflowNoOp) {
        repository.unscheduleWorkflow(id)
        onSuccess()
    }

    // ---- nodes and connections ----

    /** Changes the workflow with [change] and stores it; [errorRes] names the failure. */
    private fun editWorkflow(workflowId: String, errorRes: Int, onSuccess: () -> Unit, change: (Workflow) -> Workflow?) {
        viewModelScope.launch {
            // The change starts from the stored workflow, not from currentWorkflow, so the edit
            // applies to what was last saved.
            val result = editMutex.withLock { runCatching {
                val workflow = repository.getWorkflowById(workflowId).getOrThrow()
                // When change returns null, nothing is stored and no callback runs. withLock still
                // releases the mutex because it unlocks in a finally block.
                val changed = change(workflow) ?: return@launch
                // getOrThrow turns a failed read or write into an exception, which runCatching
                // turns back into a failed result with that message.
                repository.updateWorkflow(changed).getOrThrow()
            } }
            result.fold(
                onSuccess = {
                    currentWorkflow = it
                    onSuccess()
                },
                onFailure = { error = it.message ?: app.getString(errorRes) }
            )
        }
    }

    fun addNode(workflowId: String, node: WorkflowNode, onSuccess: () -> Unit = AddNodeCallback) =
        editWorkflow(workflowId, R.string.workflow_error_add_node_failed, onSuccess) { workflow ->
            // A new node is placed below the last one so it does not cover another card.
            val y = (workflow.nodes.maxOfOrNull { it.position.y } ?: -NEW_NODE_STEP) + NEW_NODE_STEP
            // Only a node still at the default NodePosition() is moved, to x = 160 and the
            // computed y. A node that comes with its own position keeps it.
            val placed = if (node.position != NodePosition()) node else node.withPosition(NodePosition(NEW_NODE_X, y))
            workflow.copy(nodes = workflow.nodes + placed)
        }

    fun updateNode(workflowId: String, node: WorkflowNode, onSuccess: () -> Unit = UpdateNodeNoOp) =
        editWorkflow(workflowId, R.string.workflow_error_update_node_failed, onSuccess) { workflow ->
            workflow.copy(nodes = workflow.nodes.map { if (it.id == node.id) node.withPosition(it.position) else it })
        }

    fun updateNodePosition(workflowId: String, nodeId: String, x: Float, y: Float, onSuccess: () -> Unit = UpdateNodePositionNoOp) =
        editWorkflow(workflowId, R.string.workflow_error_update_node_failed, onSuccess) { workflow ->
            workflow.copy(nodes = workflow.nodes.map { if (it.id == nodeId) it.withPosition(NodePosition(x, y)) else it })
        }

    fun deleteNode(workflowId: String, nodeId: String, onSuccess: () -> Unit = DeleteNodeCallback) =
        editWorkflow(workflowId, R.string.workflow_error_delete_node_failed, onSuccess) { workflow ->
            workflow.copy(
                nodes = workflow.nodes.filterNot { it.id == nodeId },
                connections = workflow.connections.filterNot { it.sourceNodeId == nodeId || it.targetNodeId == nodeId }
            )
        }

    fun createConnection(
        workflowId: String,
        sourceNodeId: String,
        targetNodeId: String,
        condition: String? = null,
        onSuccess: () -> Unit = CreateConnectionCallback
    ) = editWorkflow(workflowId, R.string.workflow_error_create_connection_failed, onSuccess) { workflow ->
        if (workflow.connections.any { it.sourceNodeId == sourceNodeId && it.targetNodeId == targetNodeId }) {
            error = app.getString(R.string.workflow_error_connection_exists)
            // Returning null makes editWorkflow skip the write and onSuccess; the error was
            // already set on the line above.
            null
        } else {
            workflow.copy(
                connections = workflow.connections +
                    WorkflowNodeConnection(sourceNodeId = sourceNodeId, targetNodeId = targetNodeId, condition = condition?.takeIf { it.isNotBlank() })
            )
        }
    }

    fun updateConnectionCondition(workflowId: String, connectionId: String, condition: String?, onSuccess: () -> Unit = UpdateConnectionConditionNoOp) =
        editWorkflow(workflowId, R.string.workflow_update_condition_failed, onSuccess) { workflow ->
            workflow.copy(connections = workflow.connections.map {
                // Blank text clears the condition, the same rule createConnection applies.
                if (it.id == connectionId) it.copy(condition = condition?.takeIf { c -> c.isNotBlank() }) else it
            })
        }

    fun deleteConnection(workflowId: String, connectionId: String, onSuccess: () -> Unit = DeleteConnectionCallback) =
        editWorkflow(workflowId, R.string.workflow_error_delete_connection_failed, onSuccess) { workflow ->
            workflow.copy(connections = workflow.connections.filterNot { it.id == connectionId })
        }

    // ---- templates ----

    /** Imports a workflow template of a tool package as a new workflow. */
    fun importToolPkgWorkflowTemplate(containerPackageName: String, templateId: String, onCreated: (Workflow) -> Unit = WorkflowCreatedCallback) {
        viewModelScope.launch {
            // A successful import goes through the same private createWorkflow, so the list reload
            // and onCreated behave as for a new workflow.
            WorkflowTemplateImporter(this@WorkflowViewModel, containerPackageName, templateId)(this).fold(
                onSuccess = { createWorkflow(it, onCreated) },
                onFailure = { error = it.message ?: app.getString(R.string.workflow_template_failure) }
            )
        }
    }

    // ---- built-in templates: each makes a new workflow of the node kinds its name gives ----

    /** A new workflow named by [titleRes] from [nodes] (placed one row each) and [edges] (source, target, condition). */
    private fun createTemplateWorkflow(
        titleRes: Int,
        descRes: Int,
        nodes: List<List<WorkflowNode>>,
        edges: List<Triple<WorkflowNode, WorkflowNode, String?>>,
        onSuccess: (Workflow) -> Unit
    ) {
        // Each inner list is one row and its index is the column. The node in row 2, column 1
        // lands at x = 160 + 240 = 400 and y = 160 + 480 = 640. Rows start at y = 160 because the
        // x start value is reused for y.
        val placed = nodes.flatMapIndexed { row, rowNodes ->
            rowNodes.mapIndexed { col, node -> node.withPosition(NodePosition(NEW_NODE_X + col * NEW_NODE_STEP, NEW_NODE_X + row * NEW_NODE_STEP)) }
        }
        // Edges point to the node objects given here, whose ids carry over to the placed copies.
        val connections = edges.map { (from, to, condition) -> WorkflowNodeConnection(sourceNodeId = from.id, targetNodeId = to.id, condition = condition) }
        createWorkflow(Workflow(name = app.getString(titleRes), description = app.getString(descRes), nodes = placed, connections = connections), onSuccess)
    }

    /**
     * The "manual" type is what triggerWorkflow looks for first.
     */
    private fun manualTrigger() = TriggerNode(name = app.getString(R.string.workflow_trigger_type_manual), triggerType = "manual")

    private fun chatNode(message: ParameterValue) =
        ExecuteNode(name = app.getString(R.string.workflow_template_chat), actionType = "send_message_to_ai", parameters = mapOf("message" to message))

    private fun sleepNode(name: String) =
        ExecuteNode(name = name, actionType = "sleep", parameters = mapOf("duration_ms" to ParameterValue.StaticValue("100")))

    /** Manual trigger, then a message to the AI. */
    fun createChatTemplateWorkflow(onSuccess: (Workflow) -> Unit = ChatTemplateWorkflowCallback) {
        val trigger = manualTrigger()
        // A fixed greeting as a static parameter, with no reference to another node.
        val chat = chatNode(ParameterValue.StaticValue("Hello"))
        createTemplateWorkflow(R.string.workflow_template_chat_title, R.string.workflow_template_chat_desc,
            listOf(listOf(trigger), listOf(chat)), listOf(Triple(trigger, chat, null)), onSuccess)
    }

    /** Manual trigger, a condition on the trigger's result, and a step on each branch. */
    fun createConditionTemplateWorkflow(onSuccess: (Workflow) -> Unit = ConditionTemplateWorkflowCallback) {
        val trigger = manualTrigger()
        // The left side refers to the trigger node, and the right side is the static text
        // "manual".
        val condition = ConditionNode(name = app.getString(R.string.workflow_template_judgment),
            left = ParameterValue.NodeReference(trigger.id), operator = ConditionOperator.EQ, right = ParameterValue.StaticValue("manual"))
        val yes = sleepNode("true")
        val no = sleepNode("false")
        // The two edges out of the condition carry the texts "true" and "false", one per branch
        // node.
        createTemplateWorkflow(R.string.workflow_template_condition_title, R.string.workflow_template_condition_desc,
            listOf(listOf(trigger), listOf(condition), listOf(yes, no)),
            listOf(Triple(trigger, condition, null), Triple(condition, yes, "true"), Triple(condition, no, "false")), onSuccess)
    }

    /** Manual trigger, a step, and a branch to a failure step taken when the step's result reports an error. */
    fun createErrorBranchTemplateWorkflow(onSuccess: (Workflow) -> Unit = ErrorBranchTemplateWorkflowCallback) {
        val trigger = manualTrigger()
        val step = sleepNode(app.getString(R.string.workflow_template_calculate))
        val check = ConditionNode(name = app.getString(R.string.workflow_template_judgment),
            left = ParameterValue.NodeReference(step.id), operator = ConditionOperator.CONTAINS, right = ParameterValue.StaticValue("error"))
        val failure = sleepNode(app.getString(R.string.workflow_template_failure))
        createTemplateWorkflow(R.string.workflow_template_error_branch_title, R.string.workflow_template_error_branch_desc,
            listOf(listOf(trigger), listOf(step), listOf(check), listOf(failure)),
            listOf(Triple(trigger, step, null), Triple(step, check, null), Triple(check, failure, "true")), onSuccess)
    }

    /** Manual trigger, then the first number taken out of a text by a regex. */
    fun createExtractTemplateWorkflow(onSuccess: (Workflow) -> Unit = ExtractTemplateWorkflowCallback) {
        val trigger = manualTrigger()
        val extract = ExtractNode(name = app.getString(R.string.workflow_template_extract_title),
            source = ParameterValue.StaticValue("Order 12345"), mode = ExtractMode.REGEX, expression = "\\d+")
        createTemplateWorkflow(R.string.workflow_template_extract_title, R.string.workflow_template_extract_desc,
            listOf(listOf(trigger), listOf(extract)), listOf(Triple(trigger, extract, null)), onSuccess)
    }

    /** An intent trigger, the intent's extras sent to the AI, then a broadcast when the reply is in. */
    fun createIntentChatBroadcastTemplateWorkflow(onSuccess: (Workflow) -> Unit = IntentChatBroadcastTemplateWorkflowCallback) {
        // The trigger's config holds the intent action this workflow listens for.
        val trigger = TriggerNode(name = app.getString(R.string.workflow_template_intent), triggerType = "intent",
            config = mapOf("action" to "com.ai.assistance.operit.WORKFLOW_CHAT"))
        // The AI message is a reference to the trigger node instead of static text.
        val chat = chatNode(ParameterValue.NodeReference(trigger.id))
        val broadcast = ExecuteNode(name = app.getString(R.string.workflow_template_intent_chat_broadcast_title), actionType = "send_broadcast",
            parameters = mapOf("action" to ParameterValue.StaticValue("com.ai.assistance.operit.WORKFLOW_CHAT_DONE")))
        createTemplateWorkflow(R.string.workflow_template_intent_chat_broadcast_title, R.string.workflow_template_intent_chat_broadcast_desc,
            listOf(listOf(trigger), listOf(chat), listOf(broadcast)), listOf(Triple(trigger, chat, null), Triple(chat, broadcast, null)), onSuccess)
    }

    /** Manual trigger, two conditions joined by a logic node with [operator], and a step after it. */
    private fun createLogicTemplateWorkflow(operator: LogicOperator, titleRes: Int, descRes: Int, nameRes: Int, onSuccess: (Workflow) -> Unit) {
        val trigger = manualTrigger()
        val first = ConditionNode(name = "A", left = ParameterValue.NodeReference(trigger.id), operator = ConditionOperator.EQ, right = ParameterValue.StaticValue("manual"))
        // Both sides are static, with "2" compared to "1" using GT.
        val second = ConditionNode(name = "B", left = ParameterValue.StaticValue("2"), operator = ConditionOperator.GT, right = ParameterValue.StaticValue("1"))
        val logic = LogicNode(name = app.getString(nameRes), operator = operator)
        val step = sleepNode(app.getString(R.string.workflow_template_calculate))
        // The trigger sits alone in row 0. The two conditions share row 1 at x 160 and 400, and
        // both feed the logic node, whose "true" edge leads to the step.
        createTemplateWorkflow(titleRes, descRes, listOf(listOf(trigger), listOf(first, second), listOf(logic), listOf(step)),
            listOf(Triple(trigger, first, null), Triple(trigger, second, null), Triple(first, logic, null), Triple(second, logic, null), Triple(logic, step, "true")),
            onSuccess)
    }

    /**
     * Same layout as the OR variant; only the operator and the text resources differ.
     */
    fun createLogicAndTemplateWorkflow(onSuccess: (Workflow) -> Unit = LogicAndTemplateWorkflowCallback) = createLogicTemplateWorkflow(
        LogicOperator.AND, R.string.workflow_template_logic_and_title, R.string.workflow_template_logic_and_desc, R.string.workflow_template_logic_and, onSuccess)

    fun createLogicOrTemplateWorkflow(onSuccess: (Workflow) -> Unit = LogicOrTemplateWorkflowCallback) = createLogicTemplateWorkflow(
        LogicOperator.OR, R.string.workflow_template_logic_or_title, R.string.workflow_template_logic_or_desc, R.string.workflow_template_logic_or, onSuccess)

    /** A speech trigger on a phrase, then the recognized text sent to the AI. */
    fun createSpeechTriggerTemplateWorkflow(onSuccess: (Workflow) -> Unit = SpeechTriggerTemplateWorkflowCallback) {
        // The trigger's config holds the phrase under the key "pattern", and the chat node refers
        // to the trigger for its message.
        val trigger = TriggerNode(name = app.getString(R.string.workflow_template_voice), triggerType = "speech", config = mapOf("pattern" to "hello"))
        val chat = chatNode(ParameterValue.NodeReference(trigger.id))
        createTemplateWorkflow(R.string.workflow_template_speech_trigger_title, R.string.workflow_template_speech_trigger_desc,
            listOf(listOf(trigger), listOf(chat)), listOf(Triple(trigger, chat, null)), onSuccess)
    }

    private companion object {
        /**
         * NEW_NODE_X is the left column and also the top row offset for templates. NEW_NODE_STEP
         * is the gap between rows and columns.
         */
        const val NEW_NODE_X = 160f
        const val NEW_NODE_STEP = 240f
    }
}

/** The same node at another place on the canvas. */
internal fun WorkflowNode.withPosition(position: NodePosition): WorkflowNode = when (this) {
    is TriggerNode -> copy(position = position)
    is ExecuteNode -> copy(position = position)
    is ConditionNode -> copy(position = position)
    is LogicNode -> copy(position = position)
    is ExtractNode -> copy(position = position)
}
