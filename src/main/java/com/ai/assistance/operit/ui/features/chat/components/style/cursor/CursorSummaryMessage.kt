package com.ai.assistance.operit.ui.features.chat.components.style.cursor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Summarize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatMessage

/**
 * A summary message in the "cursor" chat style: a divider row with the summary's first line; a tap
 * opens the whole summary with Edit, Delete (after a confirmation) and Close.
 */
@Composable
fun CursorSummaryMessage(
    message: ChatMessage,
    onEdit: ((ChatMessage) -> Unit)?,
    onDelete: (() -> Unit)?
) {
    val context = LocalContext.current
    val showSummaryDialog = remember { mutableStateOf(false) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val title = stringResource(R.string.settings_summary_title)
    Row(
        modifier = Modifier.fillMaxWidth().clickable { showSummaryDialog.value = true }.padding(vertical = 4.dp).testTag("cursor_summary"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        HorizontalDivider(Modifier.weight(0.2f))
        Icon(Icons.Default.Summarize, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.outline)
        Text(
            "$title: ${message.content.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()}",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.outline,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        HorizontalDivider(Modifier.weight(0.2f))
    }
    if (showSummaryDialog.value) {
        AlertDialog(
            onDismissRequest = CloseSummaryDialogAction(showSummaryDialog),
            title = { Text(title) },
            text = { Text(message.content, modifier = Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = {
                Row {
                    if (onEdit != null) TextButton(onClick = EditSummaryAction(onEdit, message, showSummaryDialog), content = { EditTextButtonContent(context)(this) })
                    if (onDelete != null) TextButton(onClick = OpenDeleteConfirmAction(showSummaryDialog, showDeleteConfirmDialog), content = { DeleteTextButtonContent(context)(this) })
                }
            },
            dismissButton = { TextButton(onClick = CloseSummaryDialogAction(showSummaryDialog), content = { CloseTextButtonContent(context)(this) }) }
        )
    }
    if (showDeleteConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog.value = false },
            title = { Text(stringResource(R.string.confirm_delete)) },
            text = { Text(stringResource(R.string.chat_delete_message_confirm_message)) },
            confirmButton = {
                TextButton(onClick = { showDeleteConfirmDialog.value = false; onDelete?.invoke() }, content = { DeleteTextButtonContent(context)(this) })
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirmDialog.value = false }) { SummaryCancelText(context) } }
        )
    }
}
