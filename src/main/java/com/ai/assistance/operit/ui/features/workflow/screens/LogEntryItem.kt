/*
 * Shows one workflow execution log entry from a list as a small text line: formatted time,
 * bracketed level, then message.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.data.model.WorkflowExecutionLogEntry
import java.text.SimpleDateFormat
import java.util.Date

@Composable
fun LazyItemScope.LogEntryItem(
    index: Int,
    items: List<Any?>,
    timeFormatter: SimpleDateFormat
) {
    // Throws if index is out of range or the item is not a WorkflowExecutionLogEntry.
    val entry = items[index] as WorkflowExecutionLogEntry
    Text(
        text = "${timeFormatter.format(Date(entry.timestamp))} [${entry.level}] ${entry.message}",
        style = MaterialTheme.typography.bodySmall
    )
}
