/*
 * Draws one tool row in the prompt manager. A visibility change goes both into the dialog's shared
 * local map and straight to storage.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.config.SystemToolPrompts

/** A row of the tool prompt manager: position, tool name and a switch that shows or hides its prompt. */
@Composable
fun ToolPromptItemContent(
    tool: SystemToolPrompts.ManageableToolPrompt,
    index: Int,
    localToolPromptVisibility: MutableState<Map<String, Boolean>>,
    onSaveToolPromptVisibilityMap: (Map<String, Boolean>) -> Unit,
    orderedTools: MutableState<List<SystemToolPrompts.ManageableToolPrompt>>
) {
    // A tool missing from the map counts as visible, so an empty map shows every switch on.
    val visible = localToolPromptVisibility.value[tool.name] ?: true
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Positions count from one: index 0 shows as "1.".
        Text("${index + 1}.", modifier = Modifier.padding(end = 8.dp), style = MaterialTheme.typography.bodySmall)
        Text(tool.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // Adds or replaces only this tool's entry; for example, {a=false} with b switched off
        // becomes {a=false, b=false}. The local map updates first so the switch moves at once,
        // then the whole map is saved.
        Switch(checked = visible, onCheckedChange = { checked ->
            val updated = localToolPromptVisibility.value + (tool.name to checked)
            localToolPromptVisibility.value = updated
            onSaveToolPromptVisibilityMap(updated)
        })
    }
}
