/*
 * Lets the user edit a connection's condition text, prefilled with initial. Three buttons set an
 * empty value, "true" or "false", and a single-line field accepts any other text. Nothing is
 * reported until confirm, which passes the field's current text unchanged; dismissing discards the
 * edits.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/** Condition of a connection: none, "true", "false" or a regex the source's result must match. */
@Composable
internal fun ConnectionConditionDialog(initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Seeded from initial only on first composition; a later initial value is ignored while the
    // dialog stays in the composition.
    val condition = remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.workflow_edit_connection_condition_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row {
                    // The empty string stands for no condition here; ConnectionMenu turns a blank
                    // result into null before reporting it.
                    TextButton(onClick = { condition.value = "" }) { Text(stringResource(R.string.workflow_connection_condition_default_none)) }
                    TextButton(onClick = { condition.value = "true" }) { Text("true") }
                    TextButton(onClick = { condition.value = "false" }) { Text("false") }
                }
                OutlinedTextField(
                    value = condition.value,
                    onValueChange = { condition.value = it },
                    label = { Text(stringResource(R.string.workflow_connection_condition_custom)) },
                    singleLine = true
                )
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(condition.value) }, content = ConnectionMenuLambda9) },
        dismissButton = { TextButton(onClick = onDismiss, content = ConnectionMenuLambda10) }
    )
}
