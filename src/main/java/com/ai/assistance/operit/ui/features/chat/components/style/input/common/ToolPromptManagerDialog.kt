/*
 * Builds the ordered tool list once and keeps local copies of order and visibility so rows update
 * at once. Every move and switch is saved as it happens, so closing the dialog leaves nothing
 * unsaved.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.config.SystemToolPrompts
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The tools whose prompts the system prompt carries, in their stored order (drag to reorder),
 * each with a switch that shows or hides its prompt.
 */
@Composable
fun ToolPromptManagerDialog(
    toolNames: List<String>,
    toolPromptOrder: List<String>,
    toolPromptVisibility: Map<String, Boolean>,
    onSaveToolPromptOrder: (List<String>) -> Unit,
    onSaveToolPromptVisibilityMap: (Map<String, Boolean>) -> Unit,
    onDismiss: () -> Unit
) {
    // The stored order comes first, limited to known tools, followed by tools missing from it in
    // toolNames order. For example, names [a, b, c] with order [c, x, a] give [c, a, b].
    // Remembered without keys, so new arguments do not rebuild it while the dialog is open.
    val orderedTools = remember {
        mutableStateOf((toolPromptOrder.filter { it in toolNames } + toolNames.filterNot { it in toolPromptOrder }).map { SystemToolPrompts.ManageableToolPrompt(it) })
    }
    val localToolPromptVisibility = remember { mutableStateOf(toolPromptVisibility) }
    // The same list state drives the LazyColumn and the reorder state.
    val listState = rememberLazyListState()
    // A move removes the item, then inserts it. For example, [c, a, b] moving 0 to 2 gives [a, b]
    // and then [a, b, c]. The full order is saved after each move.
    val reorderableState = rememberReorderableLazyListState(listState) { from, to ->
        orderedTools.value = orderedTools.value.toMutableList().apply { add(to.index, removeAt(from.index)) }
        onSaveToolPromptOrder(orderedTools.value.map { it.name })
    }
    // The only button closes the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = `ComposableSingletons$ToolPromptManagerDialogKt`.`lambda$_1469604179`,
        text = {
            LazyColumn(state = listState, modifier = Modifier.heightIn(max = 400.dp)) {
                // Tool names are the item keys that the reorder state follows. They must be
                // unique, because LazyColumn rejects duplicate keys.
                items(orderedTools.value.size, key = { orderedTools.value[it].name }) { index ->
                    ToolPromptListItem(orderedTools.value, reorderableState, localToolPromptVisibility, onSaveToolPromptVisibilityMap, orderedTools)(this, index)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = `ComposableSingletons$ToolPromptManagerDialogKt`.`lambda$738331412`) }
    )
}
