/*
 * Renders a dialog body for editing key-value environment variable pairs and hands them back as a
 * map on save. The caller owns envVarsList and both text-field states. This composable changes
 * them in place, so adds and deletes reach the caller's list immediately, not on save. The add
 * button moves the typed pair into the list, save converts the list for onConfirm, and cancel only
 * invokes onDismiss.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import kotlin.Pair

@Composable
fun MCPEnvironmentVariablesDialogContent(
    envVarsList: SnapshotStateList<Pair<String, String>>,
    newKey: MutableState<String>,
    newValue: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirm: (Map<String, String>) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        Text(
            text = stringResource(R.string.mcp_manage_env_variables),
            style = MaterialTheme.typography.headlineSmall
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Display existing environment variables
        if (envVarsList.isNotEmpty()) {
            // weight with fill = false caps the list at the space left in the Column, so a long
            // list scrolls while the fields and buttons below stay visible, and a short list
            // shrinks to its content.
            LazyColumn(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .fillMaxWidth()
            ) {
                // Items are addressed by position, so the delete lambda removes whatever pair sits
                // at this index, and later entries shift down by one on recomposition.
                items(envVarsList.size) { index ->
                    val envVar = envVarsList[index]
                    EnvironmentVariableItem(
                        key = envVar.first,
                        value = envVar.second,
                        onDelete = {
                            envVarsList.removeAt(index)
                        }
                    )
                }
            }
            
            Spacer(modifier = Modifier.height(16.dp))
        }
        
        // Add new environment variable
        OutlinedTextField(
            value = newKey.value,
            onValueChange = { newKey.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.mcp_variable_name_label)) },
            singleLine = true
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        OutlinedTextField(
            value = newValue.value,
            onValueChange = { newValue.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.mcp_variable_value_label)) },
            singleLine = true
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        Button(
            onClick = {
                if (newKey.value.isNotBlank() && newValue.value.isNotBlank()) {
                    envVarsList.add(newKey.value to newValue.value)
                    // Both fields are cleared only after a successful add, so rejected input stays
                    // in the fields for correction.
                    newKey.value = ""
                    newValue.value = ""
                }
            },
            modifier = Modifier.align(Alignment.End)
        ) {
            Text(stringResource(R.string.mcp_add))
        }
        
        Spacer(modifier = Modifier.height(16.dp))
        
        // Dialog buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel does not undo adds or deletes already applied to envVarsList; restoring it is
            // up to the caller.
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.mcp_cancel))
            }
            
            Spacer(modifier = Modifier.width(8.dp))
            
            Button(
                onClick = {
                    // Convert list to map of string pairs
                    val envMap = envVarsList.associate { it.first to it.second }
                    onConfirm(envMap)
                }
            ) {
                Text(stringResource(R.string.mcp_save))
            }
        }
    }
}
