/*
 * Runs one workflow to completion in a single suspend call. executeWorkflow walks from the trigger
 * to find the reachable nodes and works out what each one waits on. It then runs them in repeated
 * passes and builds the execution record. runNode turns one node into a NodeExecutionState. The
 * companion helpers are pure functions over texts and states, and both steps use them. All node
 * states live in one map owned by the run; each change is written there and passed to
 * onNodeStateChange in the same call.
 */
package com.ai.assistance.operit.core.workflow

import android.content.Context
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ConditionNode
import com.ai.assistance.operit.data.model.ConditionOperator
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.ExtractMode
import com.ai.assistance.operit.data.model.ExtractNode
import com.ai.assistance.operit.data.model.LogicNode
import com.ai.assistance.operit.data.model.LogicOperator
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowExecutionFailureStage
import com.ai.assistance.operit.data.model.WorkflowExecutionLogEntry
import com.ai.assistance.operit.data.model.WorkflowExecutionRecord
import com.ai.assistance.operit.data.model.WorkflowLogLevel
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.data.model.WorkflowNodeConnection
import com.ai.assistance.operit.util.AppLogger
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.random.Random
import kotlinx.coroutines.ensureActive
import org.json.JSONArray
import org.json.JSONObject

/**
 * The workflow engine: runs a workflow from one trigger node along its connections. A node runs
 * once all the nodes it follows or references have finished, and only when one of its incoming
 * connections is active (its source succeeded and the connection's condition matches the source's
 * result: "true"/"false", a regex, or none). Execute nodes call a tool by name through
 * [AIToolHandler]; their parameters are fixed texts or other nodes' results.
 */
class WorkflowExecutor(private val context: Context) {

    /**
     * Used inside runNode for expected failures, such as a referenced node with no result or a
     * fixed value that is not an integer. These become a Failed state with the message as it is,
     * without the generic exception log line.
     */
    private class NodeFailure(message: String) : Exception(message)

    suspend fun executeWorkflow(
        workflow: Workflow,
        triggerNodeId: String,
        triggerExtras: Map<String, String> = emptyMap(),
        onNodeStateChange: (String, NodeExecutionState) -> Unit = { _, _ -> }
    ): WorkflowExecutionResult {
        val start = System.currentTimeMillis()
        val logs = mutableListOf<WorkflowExecutionLogEntry>()
        // Keys keep the order in which reachable nodes were first set Pending, so firstFailure
        // below is the first failed node in that order, not the earliest failure in time.
        val states = LinkedHashMap<String, NodeExecutionState>()
        fun log(level: WorkflowLogLevel, message: String, nodeId: String? = null) {
            logs += WorkflowExecutionLogEntry(level = level, message = message, nodeId = nodeId)
            AppLogger.d(TAG, message)
        }
        // Every state change goes through here, so the returned nodeResults and the callback see
        // the same sequence; the callback runs synchronously on the executing coroutine.
        fun setState(id: String, state: NodeExecutionState) {
            states[id] = state
            onNodeStateChange(id, state)
        }

        val nodeById = workflow.nodes.associateBy { it.id }
        // Throws before any state is set or reported when the id is unknown or names a node that
        // is not a trigger.
        val trigger = nodeById[triggerNodeId] as? TriggerNode
            ?: throw IllegalArgumentException(context.getString(R.string.workflow_log_trigger_node_not_exist, triggerNodeId))
        log(WorkflowLogLevel.INFO, context.getString(R.string.workflow_log_start_execution, workflow.name))
        log(WorkflowLogLevel.INFO, context.getString(R.string.workflow_log_manual_trigger, trigger.name), trigger.id)

        // Nodes this run can reach: along connections from the trigger, and every node a reached node references.
        val outgoing = workflow.connections.groupBy { it.sourceNodeId }
        val reachable = LinkedHashSet<String>()
        val queue = ArrayDeque(listOf(trigger.id))
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            val node = nodeById[id] ?: continue
            // A node can be queued several times, through two paths or a loop of connections; add
            // returns false for repeats, so the walk ends even on cycles. Ids with no node are
            // skipped and never become reachable.
            if (!reachable.add(id)) continue
            outgoing[id].orEmpty().forEach { queue.addLast(it.targetNodeId) }
            // References are followed too, so a node that is only read as a parameter still runs,
            // even with no connection leading to it.
            references(node).forEach { queue.addLast(it) }
        }
        reachable.forEach { setState(it, NodeExecutionState.Pending) }

        // Connections into the trigger are dropped, so a connection looping back to the trigger
        // cannot make the trigger wait on the nodes it starts.
        val incoming = workflow.connections
            .filter { it.sourceNodeId in reachable && it.targetNodeId in reachable && it.targetNodeId != trigger.id }
            .groupBy { it.targetNodeId }
        // Example: node C has incoming connections from A and a parameter that references B, so C
        // waits on {A, B}. Self-references and ids outside the run are filtered out, so they never
        // block.
        val dependencies = reachable.associateWith { id ->
            if (id == trigger.id) emptySet()
            else (incoming[id].orEmpty().map { it.sourceNodeId } + references(nodeById.getValue(id)))
                .filter { it in reachable && it != id }.toSet()
        }

        val done = HashSet<String>()
        var progress = true
        // Each pass goes through the nodes in walk order and runs every node whose dependencies
        // are all done. A node finished earlier in a pass can unblock later ones in the same pass.
        // The loop stops when everything is done, or when a whole pass runs nothing.
        while (done.size < reachable.size && progress) {
            progress = false
            for (id in reachable) {
                if (id in done || !dependencies.getValue(id).all { it in done }) continue
                // Checked before each node; a cancellation leaves this method by exception, so no
                // record or result is built.
                coroutineContext.ensureActive()
                val node = nodeById.getValue(id)
                val connections = incoming[id].orEmpty()
                val state = when {
                    id == trigger.id ->
                        NodeExecutionState.Success(if (triggerExtras.isEmpty()) trigger.triggerType else JSONObject(triggerExtras).toString())
                    // A logic node runs when any incoming source succeeded, even if none of its
                    // connections is active, because it evaluates those connections itself. A
                    // logic node with no incoming connections is always skipped.
                    node is LogicNode && connections.none { states[it.sourceNodeId] is NodeExecutionState.Success } ->
                        NodeExecutionState.Skipped(context.getString(R.string.workflow_log_condition_not_met_skip, node.name))
                    // Other nodes with no incoming connections, reached only as references, always
                    // run; those with connections need at least one active one.
                    node !is LogicNode && connections.isNotEmpty() && connections.none { isConnectionActive(states, nodeById, it) } ->
                        NodeExecutionState.Skipped(context.getString(R.string.workflow_log_condition_not_met_skip, node.name))
                    else -> {
                        setState(id, NodeExecutionState.Running)
                        log(WorkflowLogLevel.INFO, context.getString(R.string.workflow_log_execute_node, node.name), id)
                        runNode(node, connections, states, nodeById, ::log)
                    }
                }
                // The trigger's own outcome is not logged; its start was already logged above.
                if (id != trigger.id) {
                    when (state) {
                        is NodeExecutionState.Success ->
                            log(WorkflowLogLevel.INFO, context.getString(R.string.workflow_log_node_success, node.name, state.result ?: ""), id)
                        is NodeExecutionState.Failed ->
                            log(WorkflowLogLevel.ERROR, context.getString(R.string.workflow_log_node_failed, node.name, state.error), id)
                        is NodeExecutionState.Skipped -> log(WorkflowLogLevel.INFO, state.reason, id)
                        else -> Unit
                    }
                }
                // Failed and Skipped also count as done, so dependents still get their turn: they
                // are skipped through inactive connections or fail when they read this node's
                // result.
                setState(id, state)
                done += id
                progress = true
            }
        }
        // Whatever is left waits on itself through a loop of connections.
        reachable.filter { it !in done }.forEach { id ->
            val message = context.getString(R.string.workflow_log_circular_dependency, nodeById.getValue(id).name)
            log(WorkflowLogLevel.WARN, message, id)
            setState(id, NodeExecutionState.Skipped(message))
        }

        // The run fails if any node failed; skipped nodes, including those caught in a loop, do
        // not make it fail.
        val firstFailure = states.entries.firstOrNull { it.value is NodeExecutionState.Failed }
        val status = if (firstFailure == null) ExecutionStatus.SUCCESS else ExecutionStatus.FAILED
        val end = System.currentTimeMillis()
        log(WorkflowLogLevel.INFO, context.getString(R.string.workflow_log_execution_complete, status.name))
        val record = WorkflowExecutionRecord(
            workflowId = workflow.id,
            workflowName = workflow.name,
            triggerNodeId = trigger.id,
            status = status,
            startTime = start,
            endTime = end,
            failureStage = if (firstFailure != null) WorkflowExecutionFailureStage.NODE_EXECUTION else null,
            errorMessage = (firstFailure?.value as? NodeExecutionState.Failed)?.error,
            logs = logs.toList()
        )
        // message repeats the first failure's error, or is empty on success.
        return WorkflowExecutionResult(
            workflowId = workflow.id,
            success = firstFailure == null,
            nodeResults = states.toMap(),
            executionRecord = record,
            executionTime = end - start,
            message = record.errorMessage ?: ""
        )
    }

    /**
     * Only called for nodes that passed the activation checks; every outcome, apart from
     * cancellation, comes back as a state rather than an exception.
     */
    private suspend fun runNode(
        node: WorkflowNode,
        connections: List<WorkflowNodeConnection>,
        states: Map<String, NodeExecutionState>,
        nodeById: Map<String, WorkflowNode>,
        log: (WorkflowLogLevel, String, String?) -> Unit
    ): NodeExecutionState {
        // A reference resolves only to a Success result, with null read as empty text. A reference
        // to an id that has no node finds no state and fails as "not completed".
        fun value(pv: ParameterValue): String = when (pv) {
            is ParameterValue.StaticValue -> pv.value
            is ParameterValue.NodeReference -> when (val s = states[pv.nodeId]) {
                is NodeExecutionState.Success -> s.result ?: ""
                is NodeExecutionState.Failed, is NodeExecutionState.Skipped ->
                    throw NodeFailure(context.getString(R.string.workflow_error_referenced_node_failed, pv.nodeId))
                else -> throw NodeFailure(context.getString(R.string.workflow_error_referenced_node_not_completed, pv.nodeId))
            }
        }
        return try {
            when (node) {
                is TriggerNode -> NodeExecutionState.Success(node.triggerType)
                is ExecuteNode -> {
                    if (node.actionType.isBlank()) {
                        // Returns from runNode directly, before any parameter is resolved or any
                        // tool is called.
                        return NodeExecutionState.Failed(context.getString(R.string.workflow_node_no_action_type))
                    }
                    // All parameters are resolved before the tool call, so one failed reference
                    // stops the node without calling the tool.
                    val parameters = node.parameters.map { (key, pv) -> ToolParameter(key, value(pv)) }
                    log(WorkflowLogLevel.INFO, context.getString(R.string.workflow_log_call_tool, node.actionType), node.id)
                    val result = AIToolHandler.getInstance(context).executeTool(AITool(name = node.actionType, parameters = parameters))
                    if (result.success) NodeExecutionState.Success(result.result.toString())
                    else NodeExecutionState.Failed(result.error ?: context.getString(R.string.workflow_execute_failed))
                }
                is ConditionNode -> NodeExecutionState.Success(compare(value(node.left), node.operator, value(node.right)).toString())
                is LogicNode -> {
                    // Every incoming connection counts, including those whose source failed or was
                    // skipped, which count as false. Example: AND over one true input and one
                    // skipped input gives "false"; OR gives "true".
                    val inputs = connections.map { isConnectionActive(states, nodeById, it) }
                    val result = if (node.operator == LogicOperator.AND) inputs.all { it } else inputs.any { it }
                    NodeExecutionState.Success(result.toString())
                }
                is ExtractNode -> NodeExecutionState.Success(extract(node, value(node.source), node.others.map { value(it) }))
            }
        } catch (e: NodeFailure) {
            NodeExecutionState.Failed(e.message ?: "")
        } catch (e: kotlinx.coroutines.CancellationException) {
            // CancellationException is itself an Exception, so without this clause the generic
            // catch below would turn a stopped run into a failed node.
            throw e
        } catch (e: Exception) {
            // Unexpected exceptions, such as an invalid regex in an extract node, are logged here
            // with the node's name; executeWorkflow logs the Failed state again.
            log(WorkflowLogLevel.ERROR, context.getString(R.string.workflow_log_node_exception, node.name, e.message ?: e.toString()), node.id)
            NodeExecutionState.Failed(e.message ?: e.toString())
        }
    }

    private fun extract(node: ExtractNode, source: String, others: List<String>): String = when (node.mode) {
        ExtractMode.REGEX ->
            Regex(node.expression).find(source)?.groups?.get(node.groupIndex)?.value ?: node.defaultValue
        ExtractMode.JSON -> jsonPath(source, node.expression) ?: node.defaultValue
        ExtractMode.SUB -> {
            val from = node.startIndex.coerceIn(0, source.length)
            // Example: source "abcdef" with startIndex 2 and length 3 gives "cde". Length 10 is
            // clamped to give "cdef", a negative length reads to the end, and startIndex 10 gives
            // "".
            val to = if (node.length < 0) source.length else (from + node.length).coerceAtMost(source.length)
            source.substring(from, to)
        }
        ExtractMode.CONCAT -> source + others.joinToString("")
        ExtractMode.RANDOM_INT ->
            if (node.useFixedValue) {
                node.fixedValue.trim().toIntOrNull()?.toString()
                    ?: throw NodeFailure(context.getString(R.string.workflow_error_fixed_value_must_be_int))
            } else {
                // Both ends are inclusive, and min and max may come in either order: randomMin 5
                // with randomMax 1 draws from 1..5.
                Random.nextInt(minOf(node.randomMin, node.randomMax), maxOf(node.randomMin, node.randomMax) + 1).toString()
            }
        ExtractMode.RANDOM_STRING ->
            if (node.useFixedValue) node.fixedValue
            else {
                // An empty charset falls back to the default; a length of zero or less gives "".
                val charset = node.randomStringCharset.ifEmpty { DEFAULT_CHARSET }
                (1..node.randomStringLength.coerceAtLeast(0)).map { charset[Random.nextInt(charset.length)] }.joinToString("")
            }
    }

    companion object {
        private const val TAG = "WorkflowExecutor"
        private const val DEFAULT_CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        /** Ids of the nodes whose results this node reads. */
        fun references(node: WorkflowNode): List<String> {
            // Trigger and logic nodes read no other node's result; only NodeReference values
            // count, and static texts are ignored.
            val values = when (node) {
                is ExecuteNode -> node.parameters.values.toList()
                is ConditionNode -> listOf(node.left, node.right)
                is ExtractNode -> listOf(node.source) + node.others
                else -> emptyList()
            }
            return values.filterIsInstance<ParameterValue.NodeReference>().map { it.nodeId }
        }

        /**
         * Whether a connection carries the run on: its source succeeded with a result and the
         * condition matches it. A blank condition from a condition or logic node is its "true" branch.
         */
        fun isConnectionActive(
            states: Map<String, NodeExecutionState>,
            nodeById: Map<String, WorkflowNode>,
            connection: WorkflowNodeConnection
        ): Boolean {
            // A source that has not succeeded, or succeeded with a null result, never carries the
            // run on.
            val result = (states[connection.sourceNodeId] as? NodeExecutionState.Success)?.result ?: return false
            var condition = connection.condition?.trim() ?: ""
            val source = nodeById[connection.sourceNodeId]
            // An unlabelled connection from a condition or logic node therefore follows only the
            // "true" branch. From any other node it is always active.
            if (condition.isBlank() && (source is ConditionNode || source is LogicNode)) condition = "true"
            if (condition.isBlank()) return true
            val expected = when (condition.lowercase(Locale.ROOT)) {
                "true" -> true
                "false" -> false
                else -> null
            }
            // The result is read leniently, so "yes" or "1" counts as true. A result that is not a
            // boolean, such as "maybe", counts as false and matches a "false" condition.
            if (expected != null) return (parseBoolean(result) ?: false) == expected
            return try {
                // Any other condition is a regex searched anywhere in the result: "^ok" matches
                // "ok: done". An invalid pattern makes the connection inactive.
                Regex(condition).containsMatchIn(result)
            } catch (e: Exception) {
                false
            }
        }

        private fun parseBoolean(value: String): Boolean? = when (value.trim().lowercase(Locale.ROOT)) {
            "true", "1", "yes", "y", "on" -> true
            "false", "0", "no", "n", "off" -> false
            else -> null
        }

        /** Compares numerically when both sides are numbers, else as text; IN / NOT_IN read the right side as a JSON array or a comma list. */
        fun compare(left: String, operator: ConditionOperator, right: String): Boolean {
            val l = left.trim().toDoubleOrNull()
            val r = right.trim().toDoubleOrNull()
            // Example: "10" against "9" compares as numbers, so 10 > 9. "10" against "9a" compares
            // as text, so "10" < "9a". EQ treats "1.0" and "1" as equal.
            val order = if (l != null && r != null) l.compareTo(r) else left.compareTo(right)
            return when (operator) {
                ConditionOperator.EQ -> if (l != null && r != null) l == r else left == right
                ConditionOperator.NE -> if (l != null && r != null) l != r else left != right
                ConditionOperator.GT -> order > 0
                ConditionOperator.GTE -> order >= 0
                ConditionOperator.LT -> order < 0
                ConditionOperator.LTE -> order <= 0
                // The text checks are case-sensitive and do not trim either side.
                ConditionOperator.CONTAINS -> left.contains(right)
                ConditionOperator.NOT_CONTAINS -> !left.contains(right)
                // Only the left side is trimmed. Example: "b" IN "a, b" is true, because items in
                // a comma list are trimmed.
                ConditionOperator.IN -> left.trim() in listItems(right)
                ConditionOperator.NOT_IN -> left.trim() !in listItems(right)
            }
        }

        private fun listItems(text: String): List<String> {
            val t = text.trim()
            if (t.startsWith("[")) {
                // A JSON array yields each element's text, so [1,"x"] gives "1" and "x"; text that
                // fails to parse as an array falls back to the comma split.
                runCatching { JSONArray(t) }.getOrNull()?.let { a -> return List(a.length()) { a.get(it).toString() } }
            }
            return t.split(',').map { it.trim() }
        }

        /** Reads a path like "data.items[0].name" (an optional leading "$." is ignored) from JSON text. */
        fun jsonPath(text: String, path: String): String? {
            // The text may be an object, an array or a single value; a parse failure returns null,
            // so the extract node uses its default value.
            var current: Any? = runCatching { org.json.JSONTokener(text.trim()).nextValue() }.getOrNull() ?: return null
            // Example: "data.items[0].name" splits into the steps "data", "items", "[0]" and
            // "name".
            val steps = Regex("""[^.\[\]]+|\[(\d+)]""").findAll(path.trim().removePrefix("$").removePrefix("."))
            for (step in steps) {
                val index = step.groups[1]?.value?.toIntOrNull()
                current = when {
                    // A bracket step only applies to an array and a name step only to an object; a
                    // mismatch, an absent key or an out-of-range index gives null.
                    index != null && current is JSONArray -> current.opt(index)
                    index == null && current is JSONObject -> current.opt(step.value)
                    else -> null
                }
                if (current == null || current == JSONObject.NULL) return null
            }
            // Objects and arrays come back as JSON text, and numbers and strings as their plain
            // text.
            return current?.toString()
        }
    }
}
