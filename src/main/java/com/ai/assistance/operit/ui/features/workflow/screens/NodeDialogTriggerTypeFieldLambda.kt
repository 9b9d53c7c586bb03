/*
 * Composable content for an exposed dropdown box that shows the selected trigger type's label in a
 * read-only field and renders the trigger-type menu beneath it. The field's arrow icon and the
 * menu both read triggerTypeExpanded, so dismissing or picking an item changes one flag that both
 * follow. Item rendering and clicks are delegated to NodeDialogTriggerTypeMenuLambda, which
 * receives the same four inputs.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
internal class NodeDialogTriggerTypeFieldLambda(
    private val triggerTypes: Map<String, String>,
    private val triggerType: MutableState<String>,
    private val triggerTypeExpanded: MutableState<Boolean>,
    private val triggerConfig: MutableState<String>
) {
    @Composable
    operator fun invoke(exposedDropdownMenuBoxScope: ExposedDropdownMenuBoxScope) {
        // The field shows the label, not the id; an id missing from triggerTypes leaves the field
        // empty. onValueChange is a no-op because the field is read-only.
        OutlinedTextField(
            value = triggerTypes[triggerType.value] ?: "",
            onValueChange = { },
            modifier = with(exposedDropdownMenuBoxScope) {
                // menuAnchor is only reachable inside the box scope and ties the menu's position
                // and opening to this field.
                Modifier
                    .fillMaxWidth()
                    .menuAnchor()
            },
            readOnly = true,
            label = { Text(stringResource(R.string.workflow_trigger_type_label)) },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = triggerTypeExpanded.value
                )
            }
        )
        exposedDropdownMenuBoxScope.ExposedDropdownMenu(
            expanded = triggerTypeExpanded.value,
            onDismissRequest = { triggerTypeExpanded.value = false },
            content = {
                NodeDialogTriggerTypeMenuLambda(
                    triggerTypes = triggerTypes,
                    triggerType = triggerType,
                    triggerTypeExpanded = triggerTypeExpanded,
                    triggerConfig = triggerConfig
                )(this)
            }
        )
    }
}
