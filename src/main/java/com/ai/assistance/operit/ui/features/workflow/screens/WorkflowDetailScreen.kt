package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ExecutionStatus
import com.ai.assistance.operit.data.model.WorkflowExecutionRecord
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.ui.features.workflow.components.ConnectionMenu
import com.ai.assistance.operit.ui.features.workflow.components.GridWorkflowCanvas
import com.ai.assistance.operit.ui.features.workflow.components.NodeActionMenu
import com.ai.assistance.operit.ui.features.workflow.viewmodel.WorkflowViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One workflow: its graph on the grid canvas with each node's run state, a bar to add nodes, run
 * the workflow (from its manual trigger), switch it on or off and read the latest run's log.
 */
@Composable
fun WorkflowDetailScreen(
    workflowId: String,
    viewModel: WorkflowViewModel = workflowViewModel()
) {
    LaunchedEffect(workflowId, block = clearWorkflowErrorEffect(viewModel))
    LaunchedEffect(workflowId) { viewModel.loadWorkflow(workflowId) }
    val workflow = viewModel.currentWorkflow?.takeIf { it.id == workflowId }
    val nodeStates by viewModel.nodeExecutionStates.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val error = viewModel.error
    LaunchedEffect(error) {
        if (error != null) showErrorAndClear(snackbarHostState, error, viewModel)
    }

    val showNodeDialog = remember { mutableStateOf(false) }
    val editingNode = remember { mutableStateOf<WorkflowNode?>(null) }
    val actionNodeId = remember { mutableStateOf<String?>(null) }
    val connectionSourceId = remember { mutableStateOf<String?>(null) }
    val showLogs = remember { mutableStateOf(false) }
    val logNodeId = remember { mutableStateOf<String?>(null) }

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState, snackbar = ComposableSingletons.lambda_1225417669) }) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(workflow?.name ?: "", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                if (workflow != null) {
                    Switch(checked = workflow.enabled, onCheckedChange = { viewModel.updateWorkflow(workflow.copy(enabled = it)) })
                }
                IconButton(onClick = { editingNode.value = null; showNodeDialog.value = true }) {
                    Icon(Icons.Default.Add, contentDescription = stringResource(R.string.workflow_node_dialog_title_add))
                }
                IconButton(onClick = { logNodeId.value = null; showLogs.value = true }) {
                    Icon(Icons.AutoMirrored.Filled.List, contentDescription = stringResource(R.string.workflow_execution_log_title))
                }
                Spacer(Modifier.width(4.dp))
                Button(
                    onClick = { viewModel.triggerWorkflow(workflowId) },
                    enabled = workflow != null && !viewModel.isExecuting
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text(stringResource(R.string.workflow_trigger_manual))
                }
            }
            if (viewModel.isExecuting) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                if (workflow == null || workflow.nodes.isEmpty()) {
                    Column(modifier = Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.workflow_nodes_empty), style = MaterialTheme.typography.titleSmall)
                        Text(stringResource(R.string.workflow_nodes_empty_hint_add), style = MaterialTheme.typography.bodySmall)
                    }
                } else {
                    GridWorkflowCanvas(
                        nodes = workflow.nodes,
                        connections = workflow.connections,
                        nodeExecutionStates = nodeStates,
                        onNodePositionChanged = { id, x, y -> viewModel.updateNodePosition(workflowId, id, x, y) },
                        onNodeLongPress = { actionNodeId.value = it },
                        onNodeClick = { actionNodeId.value = it }
                    )
                }
            }
        }
    }

    val nodes = workflow?.nodes.orEmpty()
    val actionNode = nodes.firstOrNull { it.id == actionNodeId.value }
    if (actionNode != null) {
        NodeActionMenu(
            node = actionNode,
            onDismiss = { actionNodeId.value = null },
            onEdit = {
                editingNode.value = actionNode
                showNodeDialog.value = true
                actionNodeId.value = null
            },
            onViewLogs = {
                logNodeId.value = actionNode.id
                showLogs.value = true
                actionNodeId.value = null
            },
            onCreateConnection = {
                connectionSourceId.value = actionNode.id
                actionNodeId.value = null
            },
            onDelete = {
                viewModel.deleteNode(workflowId, actionNode.id)
                actionNodeId.value = null
            }
        )
    }
    val connectionSource = nodes.firstOrNull { it.id == connectionSourceId.value }
    if (workflow != null && connectionSource != null) {
        ConnectionMenu(
            sourceNode = connectionSource,
            nodes = nodes,
            connections = workflow.connections,
            onDismiss = { connectionSourceId.value = null },
            onCreateConnection = { target -> viewModel.createConnection(workflowId, connectionSource.id, target) },
            onDeleteConnection = { id -> viewModel.deleteConnection(workflowId, id) },
            onUpdateCondition = { id, condition -> viewModel.updateConnectionCondition(workflowId, id, condition) }
        )
    }
    if (showNodeDialog.value) {
        val editing = editingNode.value
        NodeDialog(
            node = editing,
            nodes = nodes,
            onDismiss = { showNodeDialog.value = false },
            onConfirm = { node ->
                if (editing == null) viewModel.addNode(workflowId, node) else viewModel.updateNode(workflowId, node)
                showNodeDialog.value = false
            }
        )
    }
    if (showLogs.value) {
        ExecutionLogDialog(
            record = viewModel.latestExecutionRecord,
            nodeName = nodes.firstOrNull { it.id == logNodeId.value }?.name,
            nodeId = logNodeId.value,
            onDismiss = { showLogs.value = false }
        )
    }
}

/** The latest run's log ("time [level] message"), all of it or one node's lines. */
@Composable
private fun ExecutionLogDialog(record: WorkflowExecutionRecord?, nodeName: String?, nodeId: String?, onDismiss: () -> Unit) {
    val logs = record?.logs.orEmpty().filter { nodeId == null || it.nodeId == nodeId }
    val timeFormatter = remember { SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (nodeName != null) stringResource(R.string.workflow_execution_log_node_title, nodeName)
                else stringResource(R.string.workflow_execution_log_title)
            )
        },
        text = {
            Column {
                if (record != null) {
                    Text(
                        stringResource(
                            when (record.status) {
                                ExecutionStatus.SUCCESS -> R.string.workflow_execution_success
                                ExecutionStatus.RUNNING -> R.string.workflow_execution_running
                                ExecutionStatus.CANCELLED -> R.string.workflow_execution_cancelled
                                else -> R.string.workflow_execution_failed
                            }
                        ),
                        style = MaterialTheme.typography.titleSmall
                    )
                    record.errorMessage?.let { Text(stringResource(R.string.workflow_execution_log_failure_reason, it)) }
                }
                if (logs.isEmpty()) {
                    Text(
                        stringResource(if (nodeId != null) R.string.workflow_execution_log_empty_for_node else R.string.workflow_execution_log_empty)
                    )
                } else {
                    LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                        items(count = logs.size, contentType = ItemContentTypeLookup(NullKeyFunction, logs)) { index ->
                            LogEntryItem(index, logs, timeFormatter)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.lambda_737704514) }
    )
}
