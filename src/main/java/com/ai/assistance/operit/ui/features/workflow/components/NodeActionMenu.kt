/*
 * Shows a node's name as the title of a dialog with four stacked text buttons (edit, logs,
 * connection and delete) plus a confirm-slot button that dismisses. The dialog does not close
 * itself on any action. Each button only calls its callback, so the caller must hide the menu when
 * it handles one.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ai.assistance.operit.data.model.WorkflowNode

/** Actions on one node of the canvas: edit, view its logs, connect it to another node, delete. */
@Composable
fun NodeActionMenu(
    node: WorkflowNode,
    onDismiss: () -> Unit,
    onEdit: () -> Unit,
    onViewLogs: () -> Unit,
    onCreateConnection: () -> Unit,
    onDelete: () -> Unit
) {
    // Tapping outside or pressing back calls onDismiss, the same callback as the bottom button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(node.name) },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                TextButton(onClick = onEdit, content = `ComposableSingletons$NodeActionMenuKt`.lambda_1)
                TextButton(onClick = onViewLogs, content = `ComposableSingletons$NodeActionMenuKt`.lambda_2)
                TextButton(onClick = onCreateConnection, content = `ComposableSingletons$NodeActionMenuKt`.lambda_3)
                TextButton(onClick = onDelete, content = `ComposableSingletons$NodeActionMenuKt`.lambda_4)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = `ComposableSingletons$NodeActionMenuKt`.lambda_5) }
    )
}
