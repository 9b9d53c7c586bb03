/*
 * Models a workflow graph and the records of its runs as kotlinx.serialization types. A Workflow
 * holds a list of nodes and a list of connections, and the connections link nodes by id only. Each
 * node is one subclass of the sealed WorkflowNode and is serialised with the @SerialName tag of
 * its subclass ("trigger", "execute", "condition", "logic", "extract"). Node inputs are
 * ParameterValue, either literal text or the id of another node whose output is used. A
 * WorkflowExecutionRecord describes one run: its status, start and end times, an optional failure
 * stage and message, and its log entries.
 */
package com.ai.assistance.operit.data.model

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A workflow: nodes on a canvas joined by connections, started by its trigger nodes. */
@Serializable
data class Workflow(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String = "",
    val nodes: List<WorkflowNode> = emptyList(),
    val connections: List<WorkflowNodeConnection> = emptyList(),
    val enabled: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val lastExecutionTime: Long? = null,
    val lastExecutionStatus: ExecutionStatus? = null,
    val totalExecutions: Int = 0,
    val successfulExecutions: Int = 0,
    val failedExecutions: Int = 0
)

/**
 * Canvas coordinates of a node. Both default to 0, so a node built without a position sits at the
 * origin.
 */
@Serializable
data class NodePosition(val x: Float = 0f, val y: Float = 0f)

/** A node of a workflow. */
@Serializable
sealed class WorkflowNode {
    /**
     * The value that WorkflowNodeConnection.sourceNodeId/targetNodeId and
     * ParameterValue.NodeReference.nodeId refer to. Each concrete node defaults it to a random
     * UUID string, and copy() keeps it unless it is given again.
     */
    abstract val id: String
    /**
     * Every subclass defaults this to an empty string, so it can be blank.
     */
    abstract val name: String
    abstract val description: String
    /**
     * Used only for placement on the canvas. Nothing in these types uses it to order execution.
     */
    abstract val position: NodePosition
}

/** Starts the workflow: manual, schedule, tasker, intent, speech or app_open. */
@Serializable
@SerialName("trigger")
data class TriggerNode(
    override val id: String = UUID.randomUUID().toString(),
    override val name: String = "",
    override val description: String = "",
    override val position: NodePosition = NodePosition(),
    val triggerType: String = "manual",
    val config: Map<String, String> = emptyMap()
) : WorkflowNode()

/** Runs one tool action with its parameters. */
@Serializable
@SerialName("execute")
data class ExecuteNode(
    override val id: String = UUID.randomUUID().toString(),
    override val name: String = "",
    override val description: String = "",
    override val position: NodePosition = NodePosition(),
    val actionType: String = "",
    val parameters: Map<String, ParameterValue> = emptyMap()
) : WorkflowNode()

/** Compares two values; the result selects the "true" or "false" connection. */
@Serializable
@SerialName("condition")
data class ConditionNode(
    override val id: String = UUID.randomUUID().toString(),
    override val name: String = "",
    override val description: String = "",
    override val position: NodePosition = NodePosition(),
    val left: ParameterValue = ParameterValue.StaticValue(""),
    val operator: ConditionOperator = ConditionOperator.EQ,
    val right: ParameterValue = ParameterValue.StaticValue("")
) : WorkflowNode()

/** Joins the results of its incoming nodes with AND / OR. */
@Serializable
@SerialName("logic")
data class LogicNode(
    override val id: String = UUID.randomUUID().toString(),
    override val name: String = "",
    override val description: String = "",
    override val position: NodePosition = NodePosition(),
    val operator: LogicOperator = LogicOperator.AND
) : WorkflowNode()

/** Extracts or builds a value from a source value. */
@Serializable
@SerialName("extract")
data class ExtractNode(
    override val id: String = UUID.randomUUID().toString(),
    override val name: String = "",
    override val description: String = "",
    override val position: NodePosition = NodePosition(),
    val source: ParameterValue = ParameterValue.StaticValue(""),
    val mode: ExtractMode = ExtractMode.REGEX,
    val expression: String = "",
    val groupIndex: Int = 0,
    val defaultValue: String = "",
    val others: List<ParameterValue> = emptyList(),
    val startIndex: Int = 0,
    val length: Int = -1,
    val randomMin: Int = 0,
    val randomMax: Int = 100,
    val randomStringLength: Int = 8,
    val randomStringCharset: String = "",
    val useFixedValue: Boolean = false,
    val fixedValue: String = ""
) : WorkflowNode()

/** A parameter: a fixed text or the output of another node. */
@Serializable
sealed class ParameterValue {
    // Literal text used as is. ConditionNode and ExtractNode default their operands to
    // StaticValue(""), so an unset operand is an empty string, not null.
    @Serializable
    @SerialName("static")
    data class StaticValue(val value: String) : ParameterValue()

    // Holds only the id string of the referenced node, not the node itself, so it stays valid only
    // while a node with that id exists in the same workflow.
    @Serializable
    @SerialName("reference")
    data class NodeReference(val nodeId: String) : ParameterValue()
}

/**
 * The comparison a ConditionNode applies between left and right. EQ is its default.
 */
@Serializable
enum class ConditionOperator { EQ, NE, GT, GTE, LT, LTE, CONTAINS, NOT_CONTAINS, IN, NOT_IN }

/**
 * How a LogicNode combines its inputs. AND is its default.
 */
@Serializable
enum class LogicOperator { AND, OR }

/**
 * Selects which of ExtractNode's many fields apply. The node carries the fields for every mode at
 * once, and REGEX is the default.
 */
@Serializable
enum class ExtractMode { REGEX, JSON, SUB, CONCAT, RANDOM_INT, RANDOM_STRING }

/** An edge of the workflow graph; [condition] ("true"/"false"/regex) guards it when set. */
@Serializable
data class WorkflowNodeConnection(
    val id: String = UUID.randomUUID().toString(),
    val sourceNodeId: String,
    val targetNodeId: String,
    val condition: String? = null
)

/**
 * Shared by Workflow.lastExecutionStatus, which stays null until a run is recorded, and by
 * WorkflowExecutionRecord.status, which is required.
 */
@Serializable
enum class ExecutionStatus { SUCCESS, FAILED, RUNNING, CANCELLED, SKIPPED }

/**
 * Optional on a record. Null means no failure stage was set.
 */
@Serializable
enum class WorkflowExecutionFailureStage { WORKFLOW_STARTUP, NODE_EXECUTION, CANCELLATION }

/**
 * Severity of a WorkflowExecutionLogEntry. INFO is the default.
 */
@Serializable
enum class WorkflowLogLevel { DEBUG, INFO, WARN, ERROR }

/**
 * One log line of a run. The timestamp defaults to the moment the entry is built, and a null
 * nodeId means the line is not tied to a node.
 */
@Serializable
data class WorkflowExecutionLogEntry(
    val timestamp: Long = System.currentTimeMillis(),
    val level: WorkflowLogLevel = WorkflowLogLevel.INFO,
    val message: String,
    val nodeId: String? = null
)

/** One run of a workflow, kept in the workflow's execution log directory. */
@Serializable
data class WorkflowExecutionRecord(
    val id: String = UUID.randomUUID().toString(),
    val workflowId: String,
    val workflowName: String = "",
    val triggerNodeId: String? = null,
    val status: ExecutionStatus,
    val startTime: Long = System.currentTimeMillis(),
    val endTime: Long? = null,
    val failureStage: WorkflowExecutionFailureStage? = null,
    val errorMessage: String? = null,
    val logs: List<WorkflowExecutionLogEntry> = emptyList()
)
