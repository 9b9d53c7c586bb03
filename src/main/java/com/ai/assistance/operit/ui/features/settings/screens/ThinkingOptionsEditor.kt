/*
 * Edits a model config's thinking options as a list of editor rows held in Compose state. Stored
 * ThinkingOption values become rows with fresh editor keys, and rows are turned back into options
 * only on save. Rows can be dragged to reorder, added empty, and edited or removed through
 * callbacks that replace the whole list. Chips choose which key is selected. Save writes the path,
 * the cleaned options and the selected key together through the config manager, then shows the
 * shared saved notice.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ModelConfigData
import com.ai.assistance.operit.data.model.ThinkingOption
import com.ai.assistance.operit.data.preferences.ModelConfigManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.rememberReorderableLazyListState

/** One row of the thinking options editor; [editorKey] keeps a row's identity while it is edited or moved. */
data class ThinkingOptionEditor(
    val editorKey: String = UUID.randomUUID().toString(),
    val key: String = "",
    val label: String = "",
    val value: String = ""
)

/**
 * Each conversion assigns a new random editorKey, so the same option gets a different row identity
 * every time the editor loads.
 */
internal fun ThinkingOption.toEditor() = ThinkingOptionEditor(key = key, label = label, value = value)

/** Rows with a key become options, in their order; a later row with the same key is dropped. */
internal fun List<ThinkingOptionEditor>.toThinkingOptions(): List<ThinkingOption> =
    filter { it.key.isNotBlank() }.distinctBy { it.key.trim() }
        .map { ThinkingOption(it.key.trim(), it.label.trim().ifEmpty { it.key.trim() }, it.value.trim()) }

/**
 * Thinking options of a model config: the request path their value goes to, the rows (drag to
 * reorder, edit key / label / value, remove), the option in use, and save.
 */
@Composable
internal fun ThinkingOptionsItem(
    config: ModelConfigData,
    configManager: ModelConfigManager,
    scope: CoroutineScope,
    confirmMessage: MutableState<String>,
    showSaveSuccessMessage: MutableState<Boolean>
) {
    // The section starts expanded only when the config already has options.
    val expanded = remember { mutableStateOf(config.thinkingOptions.isNotEmpty()) }
    // Rows, path and selection are seeded once from config. remember has no key, so a different
    // config passed later does not reset them.
    val options = remember { mutableStateOf(config.thinkingOptions.map { it.toEditor() }) }
    val path = remember { mutableStateOf(config.thinkingParameterPath) }
    val selected = remember { mutableStateOf(config.thinkingOptionId) }
    // Every row edit, removal or move replaces the whole list value rather than mutating it.
    val onOptionsChange: (List<ThinkingOptionEditor>) -> Unit = { options.value = it }
    val listState = rememberLazyListState()
    // A move removes the row at the source index and then inserts it at the target index. With
    // [A,B,C] and a move from 0 to 2, removing A gives [B,C], and inserting at 2 gives [B,C,A].
    val reorderableState = rememberReorderableLazyListState(listState) { from, to ->
        options.value = options.value.toMutableList().apply { add(to.index, removeAt(from.index)) }
    }
    // Resolved during composition so the save coroutine can use the text.
    val savedText = stringResource(R.string.thinking_config_saved)

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.thinking_config_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                IconButton(onClick = ThinkingCompactToggleExpandedButton(expanded)) { ThinkingCompactExpandIcon(expanded)() }
            }
            if (expanded.value) {
                OutlinedTextField(path.value, { path.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text(stringResource(R.string.thinking_config_parameter_path)) })
                val rows = options.value
                if (rows.isEmpty()) {
                    // The rule list, its chips and its scroll state are replaced by the empty
                    // message while there are no rows.
                    ComposableSingletons.noThinkingRulesText()
                } else {
                    // Height is capped at 420 dp, so a long rule list scrolls inside the card.
                    LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().heightIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Items are keyed with a lambda that returns each row's editorKey, so a
                        // row keeps its identity while it is dragged or edited.
                        items(
                            rows.size,
                            key = ThinkingCompactItemKey({ _, option -> option.editorKey }, rows),
                            contentType = ThinkingCompactItemContentType(rows),
                            itemContent = { ThinkingCompactItemContent(rows, reorderableState, onOptionsChange, rows, path.value)(this, it) }
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Chips appear only for rows with a non-blank key. Clicking the selected
                        // chip clears the selection to "": with "high" selected, a click on "high"
                        // leaves nothing selected.
                        rows.filter { it.key.isNotBlank() }.forEach { row ->
                            FilterChip(selected = selected.value == row.key,
                                onClick = { selected.value = if (selected.value == row.key) "" else row.key },
                                label = { Text(row.label.ifBlank { row.key }) })
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Appends a blank row with a new editorKey. If it still has a blank key at
                    // save, it is dropped.
                    OutlinedButton(onClick = { options.value = options.value + ThinkingOptionEditor() }, content = ComposableSingletons.addThinkingConfigContent)
                    TextButton(onClick = {
                        scope.launch {
                            // On save, rows with blank keys are dropped. Keys are trimmed, the
                            // first of any duplicate is kept, and an empty label falls back to the
                            // key. The selected key is passed as it stands.
                            configManager.updateThinkingOptions(config.id, path.value, options.value.toThinkingOptions(), selected.value)
                            // The notice appears only after the update returns; if the update
                            // throws, it is skipped.
                            showNotification(scope, confirmMessage, showSaveSuccessMessage, savedText)
                        }
                    }, content = ComposableSingletons.saveContent)
                }
            }
        }
    }
}

/** A row's content: drag handle, label, expand and remove; expanded, its key, label and value fields. */
@Composable
internal fun thinkingOptionSurfaceContent(
    itemScope: ReorderableCollectionItemScope,
    optionExpanded: Boolean,
    onOptionExpandedChange: (Boolean) -> Unit,
    onOptionsChange: (List<ThinkingOptionEditor>) -> Unit,
    options: List<ThinkingOptionEditor>,
    index: Int,
    option: ThinkingOptionEditor,
    defaultPath: String
) {
    // Each row's callbacks receive the full list and this row's index, so every change rebuilds
    // the list around that position.
    Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only this icon starts a drag, through draggableHandle from the reorderable item
            // scope.
            Icon(Icons.Default.DragHandle, null, with(itemScope) { Modifier.draggableHandle() })
            // The title falls back from label to key to a 1-based position. A row at index 0 with
            // neither label nor key shows "#1".
            Text(option.label.ifBlank { option.key.ifBlank { "#${index + 1}" } }, Modifier.weight(1f).padding(start = 8.dp))
            IconButton(onClick = { onOptionExpandedChange(!optionExpanded) }) {
                // The icon gets a fresh state seeded from optionExpanded each time that flag
                // changes.
                ThinkingCompactExpandIcon(remember(optionExpanded) { mutableStateOf(optionExpanded) })()
            }
            // The remove action is built from the current list and index.
            IconButton(onClick = ThinkingCompactRemoveOption(onOptionsChange, options, index), content = ComposableSingletons.deleteIcon)
        }
        if (optionExpanded) {
            // Each field's change handler receives the list, the index and the row being edited.
            OutlinedTextField(option.key, ThinkingCompactSetOptionKey(onOptionsChange, options, index, option), Modifier.fillMaxWidth(),
                singleLine = true, label = { Text(stringResource(R.string.thinking_config_option_key)) })
            OutlinedTextField(option.label, ThinkingCompactSetOptionLabel(onOptionsChange, options, index, option), Modifier.fillMaxWidth(),
                singleLine = true, label = { Text(stringResource(R.string.thinking_config_option_label)) })
            // The value field is labelled with the path passed in as defaultPath, which the item
            // content receives from the path field above.
            OutlinedTextField(option.value, ThinkingCompactSetOptionValue(onOptionsChange, options, index, option), Modifier.fillMaxWidth(),
                singleLine = true, label = { Text(defaultPath) })
        }
    }
}
