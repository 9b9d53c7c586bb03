/*
 * Lists one source node's outgoing connections and the nodes it may still connect to, inside one
 * lazy list capped at 420 dp. Everything shown is derived on each composition from the nodes and
 * connections passed in, so the list changes only when the caller updates them after
 * onCreateConnection, onDeleteConnection or onUpdateCondition. The only local state is the
 * connection being edited. It opens ConnectionConditionDialog on top of the menu and is cleared
 * when that dialog closes.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.data.model.WorkflowNodeConnection

/**
 * Connections of one source node: the existing ones (edit condition, delete) and the nodes it can
 * still connect to.
 */
@Composable
fun ConnectionMenu(
    sourceNode: WorkflowNode,
    nodes: List<WorkflowNode>,
    connections: List<WorkflowNodeConnection>,
    onDismiss: () -> Unit,
    onCreateConnection: (String) -> Unit,
    onDeleteConnection: (String) -> Unit,
    onUpdateCondition: (String, String?) -> Unit
) {
    // Only connections leaving this node are managed here; incoming ones are not listed.
    val existing = connections.filter { it.sourceNodeId == sourceNode.id }
    // A node is offered as a target only if it is not the source and not already the target of an
    // existing connection, so this menu cannot create self-loops or duplicates. Example: nodes A,
    // B and C, with source A and an existing A→B, leave only C.
    val targets = nodes.filter { n -> n.id != sourceNode.id && existing.none { it.targetNodeId == n.id } }
    // Lets the rows below fall back to the raw target id when a connection points at an id that is
    // not in nodes.
    val nodeNames = nodes.associate { it.id to it.name }
    val editing = remember { mutableStateOf<WorkflowNodeConnection?>(null) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.workflow_manage_connections) + ": " + sourceNode.name) },
        text = {
            LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                if (existing.isNotEmpty()) {
                    item(content = ConnectionMenuLambda3)
                    // Keyed by connection id, so rows keep their identity when a connection above
                    // them is deleted.
                    items(existing, key = { it.id }) { connection ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A null condition adds nothing. A condition "true" on a target named
                            // B renders as "→ B [true]".
                            Text(
                                text = "→ " + (nodeNames[connection.targetNodeId] ?: connection.targetNodeId) +
                                    (connection.condition?.let { " [$it]" } ?: ""),
                                modifier = Modifier.weight(1f)
                            )
                            IconButton(onClick = { editing.value = connection }, content = ConnectionMenuLambda7)
                            IconButton(onClick = { onDeleteConnection(connection.id) }, content = ConnectionMenuLambda8)
                        }
                    }
                    item(content = ConnectionMenuLambda4)
                }
                item(content = ConnectionMenuLambda5)
                if (targets.isEmpty()) {
                    item(content = ConnectionMenuLambda6)
                } else {
                    items(targets, key = { it.id }) { target ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(target.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                            IconButton(onClick = { onCreateConnection(target.id) }, content = ConnectionMenuLambda2)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ConnectionMenuLambda1) }
    )

    // A blank confirmed condition is reported as null, so the none button removes the condition
    // instead of storing an empty string. Both ways of closing reset editing, which hides the
    // dialog.
    editing.value?.let { connection ->
        ConnectionConditionDialog(
            initial = connection.condition ?: "",
            onDismiss = { editing.value = null },
            onConfirm = { condition ->
                onUpdateCondition(connection.id, condition.ifBlank { null })
                editing.value = null
            }
        )
    }
}
