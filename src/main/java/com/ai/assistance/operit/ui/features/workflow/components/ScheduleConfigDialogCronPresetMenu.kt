/*
 * Shows a fixed prompt field that anchors a menu of cron presets, and passes the chosen expression
 * back to the caller. The caller owns the expanded state: this code reads cronPresetExpanded and
 * only ever requests closing through onCronPresetExpandedChange(false). Clicking an item hands
 * over the expression value rather than its display name, then closes the menu.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

// Content of the cron preset dropdown box: a read-only anchor field and the menu of presets.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.ScheduleConfigCronPresetMenu(
    cronPresets: Map<String, String>,
    cronPresetExpanded: Boolean,
    onCronPresetExpandedChange: (Boolean) -> Unit,
    onCronPresetSelected: (String) -> Unit
) {
    // The field always shows the same prompt and ignores edits, so it never reflects the current
    // selection; menuAnchor places the menu under it.
    OutlinedTextField(
        value = stringResource(R.string.workflow_select_preset_template),
        onValueChange = {},
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = cronPresetExpanded)
        },
        modifier = Modifier.fillMaxWidth().menuAnchor(),
        label = { Text(text = stringResource(R.string.workflow_select_preset_template_label)) }
    )
    // Only closing is requested here; opening is left to the enclosing box's expansion callback.
    ExposedDropdownMenu(
        expanded = cronPresetExpanded,
        onDismissRequest = { onCronPresetExpandedChange(false) }
    ) {
        // Items follow the map's iteration order, and an empty map yields an open menu with no
        // items. Map keys are unique, but two names may share one expression.
        cronPresets.forEach { (name, expression) ->
            DropdownMenuItem(
                text = {
                    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        Text(text = name, style = MaterialTheme.typography.bodyMedium)
                        // Showing the raw expression beneath the name lets the user see the
                        // schedule before choosing it.
                        Text(
                            text = expression,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                },
                onClick = {
                    onCronPresetSelected(expression)
                    onCronPresetExpandedChange(false)
                }
            )
        }
    }
}
