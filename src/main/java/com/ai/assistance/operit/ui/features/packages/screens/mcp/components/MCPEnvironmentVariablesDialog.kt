/*
 * Renders the MCP environment variables editor. The dialog owns the working list of pairs and the
 * two text fields for a new pair, and passes these state holders to
 * MCPEnvironmentVariablesDialogContent. It also defines the row shown for each existing variable.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.ai.assistance.operit.R

/** One variable of the list: its name, its value, and a delete button. */
@Composable
fun EnvironmentVariableItem(key: String, value: String, onDelete: () -> Unit) {
    // The delete label is formatted with the variable's name, so a screen reader announces which
    // variable the button removes.
    val deleteLabel = stringResource(R.string.mcp_delete_variable, key)
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column all the width the button leaves, so long names or
        // values cannot push the delete button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(key, style = MaterialTheme.typography.titleSmall)
            Text(value, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = deleteLabel) }
    }
}

/**
 * Edits an MCP server's environment variables: starts from [initial], adds and deletes pairs, and
 * hands the resulting map to [onConfirm].
 */
@Composable
fun MCPEnvironmentVariablesDialog(
    initial: Map<String, String>,
    onDismiss: () -> Unit,
    onConfirm: (Map<String, String>) -> Unit
) {
    // The map's pairs are copied in map order into a snapshot-state list, so adds and deletes
    // recompose the dialog. Keying remember on initial rebuilds the list from the new map when a
    // different initial is passed, dropping unsaved edits.
    val envVarsList = remember(initial) { mutableStateListOf<Pair<String, String>>().apply { addAll(initial.toList()) } }
    // The new-pair fields are not keyed on initial, so text typed into them survives a change of
    // initial.
    val newKey = remember { mutableStateOf("") }
    val newValue = remember { mutableStateOf("") }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, tonalElevation = 6.dp) {
            // The content receives the state holders themselves, not their current values, so it
            // can both read and change them.
            MCPEnvironmentVariablesDialogContent(envVarsList, newKey, newValue, onDismiss, onConfirm)
        }
    }
}
