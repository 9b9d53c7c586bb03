/*
 * Shows a modal dialog where the user types a JSON text and submits it through a callback, then
 * sees either a spinner or the returned text. The typed input is held in remembered local state.
 * The loading flag and the result string come from the caller, so the dialog only reflects what
 * the caller passes back in. Submitting hands the current text unchanged to onExecute, and the
 * dialog itself does no parsing or validation of the JSON.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * Result and isLoading are read on every recomposition, so the caller must update them for the
 * spinner or output to change. The execute button is disabled while isLoading is true, which
 * blocks repeat submissions during a run. onDismiss serves both an outside dismissal and the close
 * button.
 */
@Composable
fun ToolTestDialog(
    onDismiss: () -> Unit,
    onExecute: (jsonInput: String) -> Unit,
    result: String,
    isLoading: Boolean
) {
    /* --------------------- state --------------------- */
    var jsonInput by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.memory_test_memory_tool)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // 输入框
                Text(stringResource(R.string.memory_test_tool_hint))
                // The text survives recompositions through remember but starts empty again
                // whenever the dialog leaves and re-enters composition.
                OutlinedTextField(
                    value = jsonInput,
                    onValueChange = { jsonInput = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("JSON") }
                )

                // 状态展示
                when {
                    // Loading is checked first, so a non-empty result from an earlier run stays
                    // hidden while isLoading is true.
                    isLoading -> Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                    // With an empty result and isLoading false, nothing is shown below the field,
                    // as before the first run.
                    result.isNotEmpty() -> {
                        Text(stringResource(R.string.memory_test_results) + ":", style = MaterialTheme.typography.titleSmall)
                        
                        // Height is capped at 200dp, so longer output scrolls inside the inner
                        // Text instead of growing the dialog.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 200.dp)
                                .background(
                                    color = MaterialTheme.colorScheme.surfaceVariant,
                                    shape = MaterialTheme.shapes.small
                                )
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = result,
                                modifier = Modifier.verticalScroll(rememberScrollState())
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onExecute(jsonInput) },
                enabled = !isLoading
            ) { Text(stringResource(R.string.memory_test_execute)) }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss) {
                Text(stringResource(R.string.memory_test_close))
            }
        }
    )
}
