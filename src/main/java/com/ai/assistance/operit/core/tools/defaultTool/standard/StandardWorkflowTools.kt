/*
 * Exposes workflow create, list, read, update, patch, enable, disable, delete and run operations
 * as AI tool calls backed by WorkflowRepository. Each public method runs its body inside call. The
 * body reads text parameters from the AITool and parses node and connection JSON through
 * parseNodes, parseNode, value and parseConnections. Where nodes or connections are written,
 * checkConnections confirms that every connection joins nodes in the final list, and then the
 * repository's Result is unwrapped with getOrThrow. Any exception on that path becomes a failed
 * ToolResult carrying the exception message: missing parameters, malformed JSON, unknown enum
 * names or store failures.
 */
package com.ai.assistance.operit.core.tools.defaultTool.standard

import android.content.Context
import com.ai.assistance.operit.core.tools.StringResultData
import com.ai.assistance.operit.core.tools.WorkflowListResultData
import com.ai.assistance.operit.core.tools.WorkflowResultData
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ConditionNode
import com.ai.assistance.operit.data.model.ConditionOperator
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExtractMode
import com.ai.assistance.operit.data.model.ExtractNode
import com.ai.assistance.operit.data.model.LogicNode
import com.ai.assistance.operit.data.model.LogicOperator
import com.ai.assistance.operit.data.model.NodePosition
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.Workflow
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.data.model.WorkflowNodeConnection
import com.ai.assistance.operit.data.repository.WorkflowRepository
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The AI's workflow tools over [WorkflowRepository]. Nodes and connections travel as JSON: a node
 * is {"type": "trigger|execute|condition|logic|extract", "id", "name", ...its fields}; a parameter
 * value is a text or {"ref": "<node id>"}; a connection is {"source", "target", "condition"}.
 */
class StandardWorkflowTools(private val context: Context) {

    /**
     * Built once per tools instance from the same context; every tool call below goes through it.
     */
    private val repository = WorkflowRepository(context)

    /**
     * Returns the value of the first parameter with this name, or null when there is none; blank
     * values come back as they are, and each caller decides whether blank counts as absent.
     */
    private fun AITool.param(name: String): String? = parameters.find { it.name == name }?.value

    /**
     * A failed result still carries an empty StringResultData alongside the message.
     */
    private fun fail(tool: AITool, message: String) =
        ToolResult(toolName = tool.name, success = false, result = StringResultData(""), error = message)

    private fun ok(tool: AITool, data: com.ai.assistance.operit.core.tools.ToolResultData) =
        ToolResult(toolName = tool.name, success = true, result = data)

    /**
     * Summary used by most tools: it gives node and connection counts instead of the lists, while
     * getWorkflow returns the full JSON.
     */
    private fun Workflow.toResult() = WorkflowResultData(
        id = id, name = name, description = description, enabled = enabled,
        nodeCount = nodes.size, connectionCount = connections.size, totalExecutions = totalExecutions
    )

    /** Runs [block]; a bad argument or a failed store call becomes an error result. */
    private suspend fun call(tool: AITool, block: suspend () -> ToolResult): ToolResult =
        try {
            block()
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops rather than being reported
            // as a tool failure; the generic catch below would otherwise take it.
            throw e
        } catch (e: Exception) {
            // With no message the exception's toString is used, so an exception without a message
            // still yields its class name.
            fail(tool, e.message ?: e.toString())
        }

    /**
     * Blank and absent workflow_id are both rejected, so repository lookups never receive an empty
     * id.
     */
    private fun requireId(tool: AITool): String =
        tool.param("workflow_id")?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("Missing parameter: workflow_id")

    suspend fun createWorkflow(tool: AITool): ToolResult = call(tool) {
        val name = tool.param("name")?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("Missing parameter: name")
        // Absent or blank nodes or connections mean empty lists, not an error; text that is not a
        // JSON array throws from JSONArray and becomes a failed result.
        val nodes = tool.param("nodes")?.takeIf { it.isNotBlank() }?.let { parseNodes(JSONArray(it)) }.orEmpty()
        val connections = tool.param("connections")?.takeIf { it.isNotBlank() }?.let { parseConnections(JSONArray(it)) }.orEmpty()
        // Runs before the store call, so a connection naming an unknown node id rejects the whole
        // request and nothing is created.
        checkConnections(nodes, connections)
        // Only the exact texts true and false parse for enabled; anything else falls back to true,
        // e.g. enabled=no or enabled=TRUE both create an enabled workflow.
        val workflow = Workflow(
            name = name,
            description = tool.param("description") ?: "",
            nodes = nodes,
            connections = connections,
            enabled = tool.param("enabled")?.toBooleanStrictOrNull() ?: true
        )
        ok(tool, repository.createWorkflow(workflow).getOrThrow().toResult())
    }

    suspend fun getAllWorkflows(tool: AITool): ToolResult = call(tool) {
        val workflows = repository.getAllWorkflows().getOrThrow()
        ok(tool, WorkflowListResultData(workflows.map { it.toResult() }, workflows.size))
    }

    /** The whole workflow as JSON (nodes, connections, statistics). */
    suspend fun getWorkflow(tool: AITool): ToolResult = call(tool) {
        val workflow = repository.getWorkflowById(requireId(tool)).getOrThrow()
        ok(tool, StringResultData(repository.json.encodeToString(Workflow.serializer(), workflow)))
    }

    /** Replaces the fields given (name, description, enabled, nodes, connections). */
    suspend fun updateWorkflow(tool: AITool): ToolResult = call(tool) {
        val workflow = repository.getWorkflowById(requireId(tool)).getOrThrow()
        // A blank nodes or connections parameter keeps the stored list; a non-blank one replaces
        // it wholesale.
        val nodes = tool.param("nodes")?.takeIf { it.isNotBlank() }?.let { parseNodes(JSONArray(it)) } ?: workflow.nodes
        val connections = tool.param("connections")?.takeIf { it.isNotBlank() }?.let { parseConnections(JSONArray(it)) } ?: workflow.connections
        // Checks the merged result, so replacing nodes alone fails if the kept connections still
        // point at nodes that are gone.
        checkConnections(nodes, connections)
        // Name ignores blank values, but description has no blank check: description set to empty
        // clears it, while an absent parameter keeps it.
        val updated = workflow.copy(
            name = tool.param("name")?.takeIf { it.isNotBlank() } ?: workflow.name,
            description = tool.param("description") ?: workflow.description,
            enabled = tool.param("enabled")?.toBooleanStrictOrNull() ?: workflow.enabled,
            nodes = nodes,
            connections = connections
        )
        ok(tool, repository.updateWorkflow(updated).getOrThrow().toResult())
    }

    /**
     * Changes part of a workflow: "patch" is a JSON object with any of add_nodes, update_nodes (by
     * id, replacing the node), remove_node_ids (their connections go too), add_connections,
     * remove_connection_ids.
     */
    suspend fun patchWorkflow(tool: AITool): ToolResult = call(tool) {
        val workflow = repository.getWorkflowById(requireId(tool)).getOrThrow()
        // A missing patch is an error, and text that is not a JSON object throws JSONException.
        val patch = JSONObject(tool.param("patch") ?: throw IllegalArgumentException("Missing parameter: patch"))
        val removed = patch.optJSONArray("remove_node_ids")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty().toSet()
        val updates = patch.optJSONArray("update_nodes")?.let { parseNodes(it) }.orEmpty().associateBy { it.id }
        val added = patch.optJSONArray("add_nodes")?.let { parseNodes(it) }.orEmpty()
        // Order matters: removed ids are dropped first, then surviving nodes are swapped for their
        // update, then additions are appended. An update for a removed or unknown id has no
        // effect, e.g. removing n1 and updating n1 leaves no n1.
        val nodes = workflow.nodes.filterNot { it.id in removed }.map { updates[it.id] ?: it } + added
        val removedConnections = patch.optJSONArray("remove_connection_ids")?.let { a -> List(a.length()) { a.getString(it) } }.orEmpty().toSet()
        // A connection is dropped if its own id is listed or either end is a removed node. New
        // connections are appended afterwards and checked against the nodes above, so adding one
        // that touches a removed node fails the whole patch.
        val connections = workflow.connections
            .filterNot { it.id in removedConnections || it.sourceNodeId in removed || it.targetNodeId in removed } +
            patch.optJSONArray("add_connections")?.let { parseConnections(it) }.orEmpty()
        checkConnections(nodes, connections)
        // Only nodes and connections change; name, description and enabled keep their stored
        // values.
        ok(tool, repository.updateWorkflow(workflow.copy(nodes = nodes, connections = connections)).getOrThrow().toResult())
    }

    suspend fun enableWorkflow(tool: AITool): ToolResult = call(tool) {
        ok(tool, repository.setWorkflowEnabled(requireId(tool), true).getOrThrow().toResult())
    }

    suspend fun disableWorkflow(tool: AITool): ToolResult = call(tool) {
        ok(tool, repository.setWorkflowEnabled(requireId(tool), false).getOrThrow().toResult())
    }

    suspend fun deleteWorkflow(tool: AITool): ToolResult = call(tool) {
        val id = requireId(tool)
        // The repository reports false for an unknown id, which becomes an error instead of a
        // success message.
        if (!repository.deleteWorkflow(id).getOrThrow()) throw IllegalArgumentException("Workflow not found: $id")
        ok(tool, StringResultData("Workflow deleted: $id"))
    }

    /** Runs the workflow (from trigger_node_id, else its first trigger) and reports the run and its log. */
    suspend fun triggerWorkflow(tool: AITool): ToolResult = call(tool) {
        val id = requireId(tool)
        // A blank trigger_node_id is passed as null, so the repository chooses the trigger.
        val record = repository.triggerWorkflow(id, tool.param("trigger_node_id")?.takeIf { it.isNotBlank() }).getOrThrow()
        // The text holds the header line, an error line when there is one, and one line per log
        // entry; trim drops the final newline.
        val text = buildString {
            appendLine("Workflow ${record.workflowName} ($id): ${record.status}")
            record.errorMessage?.let { appendLine("Error: $it") }
            record.logs.forEach { appendLine("[${it.level}] ${it.message}") }
        }.trim()
        // Any status other than SUCCESS gives a failed result that still carries the full text.
        // Its error is the run's error message or, lacking one, that same text.
        if (record.status == com.ai.assistance.operit.data.model.ExecutionStatus.SUCCESS) ok(tool, StringResultData(text))
        else ToolResult(toolName = tool.name, success = false, result = StringResultData(text), error = record.errorMessage ?: text)
    }

    // ---- JSON ----

    private fun checkConnections(nodes: List<WorkflowNode>, connections: List<WorkflowNodeConnection>) {
        // Only endpoints are checked; an empty connection list passes, and duplicate node ids
        // collapse in the set.
        val ids = nodes.map { it.id }.toSet()
        connections.forEach {
            require(it.sourceNodeId in ids && it.targetNodeId in ids) {
                "Connection ${it.sourceNodeId} -> ${it.targetNodeId} names a node that does not exist"
            }
        }
    }

    /**
     * A connection without an id gets a random one. Endpoints read source and target first and
     * fall back to sourceNodeId and targetNodeId; getString throws when neither is present. A
     * condition that is blank or the literal text null becomes no condition.
     */
    private fun parseConnections(array: JSONArray): List<WorkflowNodeConnection> = List(array.length()) { i ->
        val o = array.getJSONObject(i)
        WorkflowNodeConnection(
            id = o.optString("id").ifBlank { UUID.randomUUID().toString() },
            sourceNodeId = o.optString("source").ifBlank { o.getString("sourceNodeId") },
            targetNodeId = o.optString("target").ifBlank { o.getString("targetNodeId") },
            condition = o.optString("condition").takeIf { it.isNotBlank() && it != "null" }
        )
    }

    private fun parseNodes(array: JSONArray): List<WorkflowNode> = List(array.length()) { parseNode(array.getJSONObject(it)) }

    /**
     * An object with ref, or else nodeId, points at another node; any other object uses its value
     * field. JSON null becomes empty text, and scalars are stringified, e.g. 5 becomes "5" and
     * true becomes "true".
     */
    private fun value(v: Any?): ParameterValue = when (v) {
        is JSONObject -> when {
            v.has("ref") -> ParameterValue.NodeReference(v.getString("ref"))
            v.has("nodeId") -> ParameterValue.NodeReference(v.getString("nodeId"))
            else -> ParameterValue.StaticValue(v.optString("value"))
        }
        null, JSONObject.NULL -> ParameterValue.StaticValue("")
        else -> ParameterValue.StaticValue(v.toString())
    }

    private fun parseNode(o: JSONObject): WorkflowNode {
        // A missing id gets a random UUID, so a connection in the same request can only reach the
        // node if the caller supplies the id.
        val id = o.optString("id").ifBlank { UUID.randomUUID().toString() }
        // Lower-cased with the root locale so Execute and EXECUTE both match; a missing type reads
        // as empty and ends in the unknown-type error.
        val type = o.optString("type").lowercase(Locale.ROOT)
        val name = o.optString("name").ifBlank { type }
        val description = o.optString("description")
        // A missing x or y reads as 0; a missing position object uses NodePosition's defaults.
        val position = o.optJSONObject("position")?.let { NodePosition(it.optDouble("x", 0.0).toFloat(), it.optDouble("y", 0.0).toFloat()) } ?: NodePosition()
        // Operator and mode names are upper-cased before valueOf, which throws for an unknown
        // name, and call turns that into a failed result. Execute nodes take actionType, or else
        // tool. Trigger config values are stringified. Every extract field takes the default shown
        // when its key is absent.
        return when (type) {
            "trigger" -> TriggerNode(
                id, name, description, position,
                triggerType = o.optString("triggerType", "manual").ifBlank { "manual" },
                config = o.optJSONObject("config")?.let { c -> c.keys().asSequence().associateWith { c.get(it).toString() } }.orEmpty()
            )
            "execute" -> ExecuteNode(
                id, name, description, position,
                actionType = o.optString("actionType").ifBlank { o.optString("tool") },
                parameters = o.optJSONObject("parameters")?.let { p -> p.keys().asSequence().associateWith { value(p.get(it)) } }.orEmpty()
            )
            "condition" -> ConditionNode(
                id, name, description, position,
                left = value(o.opt("left")),
                operator = ConditionOperator.valueOf(o.optString("operator", "EQ").uppercase(Locale.ROOT)),
                right = value(o.opt("right"))
            )
            "logic" -> LogicNode(id, name, description, position, LogicOperator.valueOf(o.optString("operator", "AND").uppercase(Locale.ROOT)))
            "extract" -> ExtractNode(
                id, name, description, position,
                source = value(o.opt("source")),
                mode = ExtractMode.valueOf(o.optString("mode", "REGEX").uppercase(Locale.ROOT)),
                expression = o.optString("expression"),
                groupIndex = o.optInt("groupIndex", 0),
                defaultValue = o.optString("defaultValue"),
                others = o.optJSONArray("others")?.let { a -> List(a.length()) { value(a.get(it)) } }.orEmpty(),
                startIndex = o.optInt("startIndex", 0),
                length = o.optInt("length", -1),
                randomMin = o.optInt("randomMin", 0),
                randomMax = o.optInt("randomMax", 100),
                randomStringLength = o.optInt("randomStringLength", 8),
                randomStringCharset = o.optString("randomStringCharset"),
                useFixedValue = o.optBoolean("useFixedValue", false),
                fixedValue = o.optString("fixedValue")
            )
            else -> throw IllegalArgumentException("Unknown node type: $type")
        }
    }
}
