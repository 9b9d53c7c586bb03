/*
 * Shows an empty-state message saying no workspace commands are configured, centered with 32 dp
 * padding; as a ColumnScope extension it can only be called inside a Column.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ColumnScope.WorkspaceManagerLambda3() {
    // The onSurfaceVariant color and bodyMedium style mark this text as secondary placeholder
    // content, not an actionable item.
    Text(
        stringResource(R.string.workspace_no_commands_configured),
        modifier = Modifier.padding(32.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}
