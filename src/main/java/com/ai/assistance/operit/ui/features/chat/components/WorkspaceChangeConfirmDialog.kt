/*
 * Shows a modal confirmation listing the workspace file changes that a rollback or an
 * edit-and-resend will apply, and lets the user confirm or cancel. The public composable wraps a
 * card in a Dialog, the private content composable lays out the title, the message, a scrollable
 * change list and the buttons, and the label helper picks the confirm text from the mode. Back
 * press, an outside tap and Cancel all call onDismiss, and only the confirm button calls
 * onConfirm. The dialog keeps no visibility state, so the caller must stop composing it after
 * either callback.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.chat.webview.workspace.WorkspaceBackupManager

@Composable
fun WorkspaceChangeConfirmDialog(
    mode: WorkspaceChangeConfirmMode,
    changes: List<WorkspaceBackupManager.WorkspaceFileChange>,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Both dismiss flags route through onDismiss, so every exit other than confirm takes the same
    // path as Cancel.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // The card takes 95% of the dialog width and wraps its height, so a short change list
        // gives a short dialog.
        Card(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .wrapContentHeight(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            WorkspaceChangeConfirmDialogContent(
                mode = mode,
                changes = changes,
                onDismiss = onDismiss,
                onConfirm = onConfirm
            )
        }
    }
}

@Composable
private fun WorkspaceChangeConfirmDialogContent(
    mode: WorkspaceChangeConfirmMode,
    changes: List<WorkspaceBackupManager.WorkspaceFileChange>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.workspace_change_confirm_title), style = MaterialTheme.typography.titleMedium)
        Text(stringResource(R.string.workspace_change_confirm_message), style = MaterialTheme.typography.bodyMedium)
        // Capping the list at 240dp and scrolling inside it keeps the buttons on screen however
        // many changes there are, and an empty list takes no height.
        Column(modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState())) {
            changes.forEach { change ->
                Text(
                    "${change.changeType.name.lowercase()}  ${change.path}",
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
        // Arrangement.End pushes both buttons to the trailing edge, with Cancel before the confirm
        // button.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
            Button(onClick = onConfirm) {
                WorkspaceChangeConfirmButtonLabel(mode)
            }
        }
    }
}

@Composable
private fun RowScope.WorkspaceChangeConfirmButtonLabel(mode: WorkspaceChangeConfirmMode) {
    Text(
        when (mode) {
            WorkspaceChangeConfirmMode.ROLLBACK -> stringResource(R.string.confirm_rollback_confirm)
            WorkspaceChangeConfirmMode.EDIT_AND_RESEND -> stringResource(R.string.confirm_edit_and_resend_confirm)
        }
    )
}
