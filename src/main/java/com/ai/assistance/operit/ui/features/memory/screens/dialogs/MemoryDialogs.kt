/*
 * Holds the memory screen's dialogs, each built on AlertDialog. Every dialog copies its inputs
 * into remembered state on first composition, lets the fields edit that state and hands the values
 * to a callback on confirm. None of them stores anything itself. MemoryInfoDialog is the exception
 * on state: its chunk edits live in a SnapshotStateMap owned by the caller, so they survive the
 * dialog closing and reopening.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.model.CloudEmbeddingConfig
import com.ai.assistance.operit.data.model.DocumentChunk
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.model.MemoryScoreMode
import com.ai.assistance.operit.data.model.MemorySearchConfig
import com.ai.assistance.operit.ui.features.memory.screens.MemoryTitleUpdater
import com.ai.assistance.operit.ui.features.memory.screens.graph.model.Edge

/** A memory's details; a document lists its chunks, each editable and saved on its own. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MemoryInfoDialog(
    memory: Memory,
    chunks: List<DocumentChunk>,
    chunkStates: SnapshotStateMap<Long, String>,
    onSaveChunk: (Long, String) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = memoryDetailsTitle,
        text = {
            Column(
                modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(memory.title, style = MaterialTheme.typography.titleMedium)
                memory.folderPath?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // Document memories show their chunks as editable fields; other memories show
                // their content as plain text.
                if (memory.isDocumentNode) {
                    chunks.forEach { chunk ->
                        val text = chunkStates[chunk.id] ?: chunk.content
                        OutlinedTextField(
                            value = text,
                            onValueChange = { chunkStates[chunk.id] = it },
                            label = { Text("#${chunk.chunkIndex + 1}") },
                            modifier = Modifier.fillMaxWidth()
                        )
                        // A Save button appears only when the text differs from the stored
                        // content. Saving does not clear the pending entry here.
                        if (text != chunk.content) {
                            TextButton(onClick = { onSaveChunk(chunk.id, text) }, content = editLinkSaveButtonContent)
                        }
                    }
                } else {
                    Text(memory.content)
                }
                // Tags are shown comma-separated, each prefixed with "#".
                if (memory.tags.isNotEmpty()) Text(memory.tags.joinToString { "#" + it.name }, style = MaterialTheme.typography.bodySmall)
            }
        },
        confirmButton = {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MemoryInfoDialogButtons(onEdit = onEdit, onDelete = onDelete, onDismiss = onDismiss)
            }
        }
    )
}

/** Creates a memory (no [memory]) or edits one: title, content, folder and tags. */
@Composable
fun MemoryEditDialog(
    memory: Memory?,
    defaultFolderPath: String?,
    onSave: (title: String, content: String, folderPath: String?, tags: List<String>) -> Unit,
    onDismiss: () -> Unit
) {
    // Kept as a MutableState so that MemoryTitleUpdater can write to it. Because remember has no
    // key, all four fields take their values only when the dialog first appears.
    val titleState = remember { mutableStateOf(memory?.title.orEmpty()) }
    var title by titleState
    var content by remember { mutableStateOf(memory?.content.orEmpty()) }
    // The folder defaults to the memory's own path, then the given default, then an empty field.
    var folder by remember { mutableStateOf(memory?.folderPath ?: defaultFolderPath.orEmpty()) }
    var tags by remember { mutableStateOf(memory?.tags?.joinToString(", ") { it.name }.orEmpty()) }
    // On save the title is trimmed, an empty folder becomes null, and tags are split on commas,
    // trimmed and emptied of blanks, so "a, ,b," gives [a, b]. Save is disabled only when both
    // title and content are blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (memory == null) "Create Memory" else "Edit Memory") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = title, onValueChange = MemoryTitleUpdater(titleState), label = { Text("Title") }, singleLine = true)
                OutlinedTextField(value = content, onValueChange = { content = it }, label = { Text("Content") }, minLines = 3)
                OutlinedTextField(value = folder, onValueChange = { folder = it }, label = { Text("Folder") }, singleLine = true)
                OutlinedTextField(value = tags, onValueChange = { tags = it }, label = { Text("Tags") }, singleLine = true)
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(title.trim(), content, folder.trim().ifEmpty { null }, tags.split(',').map { it.trim() }.filter { it.isNotEmpty() })
                },
                enabled = title.isNotBlank() || content.isNotBlank(),
                content = editLinkSaveButtonContent
            )
        },
        dismissButton = { OutlinedButton(onClick = onDismiss, content = editLinkCancelButtonContent) }
    )
}

/** A link's details: its ends, type, weight and description. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun EdgeInfoDialog(
    edge: Edge,
    sourceTitle: String,
    targetTitle: String,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = linkDetailsTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The arrow shows the link's direction, from source to target.
                Text("$sourceTitle → $targetTitle", style = MaterialTheme.typography.titleSmall)
                Text(edge.label.orEmpty())
                // The weight is shown in its raw Float form, such as "1.0".
                Text(edge.weight.toString())
                if (edge.description.isNotBlank()) Text(edge.description)
            }
        },
        confirmButton = {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                EdgeInfoDialogButtons(onEdit = onEdit, onDelete = onDelete, onDismiss = onDismiss)
            }
        }
    )
}

/** Edits a link's type, weight and description. */
@Composable
fun EditEdgeDialog(edge: Edge, onSave: (String, Float, String) -> Unit, onDismiss: () -> Unit) {
    // The weight is edited as text and only reaches onSave through EditEdgeSaveAction.
    val typeState = remember { mutableStateOf(edge.label.orEmpty()) }
    val weightState = remember { mutableStateOf(edge.weight.toString()) }
    val descriptionState = remember { mutableStateOf(edge.description) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = editLinkTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = typeState.value, onValueChange = EditEdgeTypeChange(typeState), label = editLinkTypeLabel, singleLine = true)
                OutlinedTextField(value = weightState.value, onValueChange = EditEdgeWeightChange(weightState), label = editLinkWeightLabel, singleLine = true)
                OutlinedTextField(value = descriptionState.value, onValueChange = EditEdgeDescriptionChange(descriptionState), label = editLinkDescriptionLabel)
            }
        },
        confirmButton = {
            Button(onClick = EditEdgeSaveAction(onSave, typeState, weightState, descriptionState), content = editLinkSaveButtonContent)
        },
        dismissButton = { OutlinedButton(onClick = onDismiss, content = editLinkCancelButtonContent) }
    )
}

/** Creates a link from [sourceTitle] to [targetTitle]. */
@Composable
fun LinkMemoryDialog(sourceTitle: String, targetTitle: String, onLink: (String, Float, String) -> Unit, onDismiss: () -> Unit) {
    // A new link starts with type "related", weight "1.0" and no description.
    val typeState = remember { mutableStateOf("related") }
    val weightState = remember { mutableStateOf("1.0") }
    val descriptionState = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("$sourceTitle → $targetTitle") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = typeState.value, onValueChange = LinkMemoryTypeChange(typeState), label = createLinkTypeLabel, singleLine = true)
                OutlinedTextField(value = weightState.value, onValueChange = LinkMemoryWeightChange(weightState), label = createLinkWeightLabel, singleLine = true)
                OutlinedTextField(value = descriptionState.value, onValueChange = LinkMemoryDescriptionChange(descriptionState), label = createLinkDescriptionLabel)
            }
        },
        confirmButton = {
            Button(onClick = LinkMemoryLinkAction(onLink, weightState, typeState, descriptionState), content = createLinkConfirmButtonContent)
        },
        dismissButton = { OutlinedButton(onClick = onDismiss, content = createLinkCancelButtonContent) }
    )
}

/** Asks before deleting; [text] names what goes. */
@Composable
fun DeleteConfirmDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirming only calls onConfirm; closing the dialog is left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = deleteDialogTitle,
        text = { Text(text) },
        confirmButton = { Button(onClick = onConfirm, content = deleteConfirmButtonContent) },
        dismissButton = { OutlinedButton(onClick = onDismiss, content = deleteCancelButtonContent) }
    )
}

/** Search weights, score mode and the cloud embedding endpoint; rebuilds the vector index. */
@Composable
fun MemorySearchSettingsDialog(
    config: MemorySearchConfig,
    cloudConfig: CloudEmbeddingConfig,
    onSave: (MemorySearchConfig, CloudEmbeddingConfig) -> Unit,
    onRebuildIndex: () -> Unit,
    onDismiss: () -> Unit
) {
    // Every setting is copied once when the dialog opens. Nothing changes until Save.
    var scoreMode by remember { mutableStateOf(config.scoreMode) }
    var keywordWeight by remember { mutableStateOf(config.keywordWeight) }
    var vectorWeight by remember { mutableStateOf(config.vectorWeight) }
    var enabled by remember { mutableStateOf(cloudConfig.enabled) }
    var endpoint by remember { mutableStateOf(cloudConfig.endpoint) }
    var apiKey by remember { mutableStateOf(cloudConfig.apiKey) }
    var model by remember { mutableStateOf(cloudConfig.model) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(androidx.compose.ui.res.stringResource(com.ai.assistance.operit.R.string.memory_search_settings_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // The current score mode is marked with a leading bullet.
                Row { MemoryScoreMode.entries.forEach { mode -> TextButton(onClick = { scoreMode = mode }) { Text(if (mode == scoreMode) "• ${mode.name}" else mode.name) } } }
                Text("Keyword %.1f".format(keywordWeight))
                // Both weights range from 0 to 2 and are shown to one decimal place.
                Slider(value = keywordWeight, onValueChange = { keywordWeight = it }, valueRange = 0f..2f)
                Text("Vector %.1f".format(vectorWeight))
                Slider(value = vectorWeight, onValueChange = { vectorWeight = it }, valueRange = 0f..2f)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Cloud embedding", modifier = Modifier.weight(1f))
                    Switch(checked = enabled, onCheckedChange = { enabled = it })
                }
                OutlinedTextField(value = endpoint, onValueChange = { endpoint = it }, label = { Text("Endpoint") }, singleLine = true)
                OutlinedTextField(value = apiKey, onValueChange = { apiKey = it }, label = { Text("API key") }, singleLine = true)
                OutlinedTextField(value = model, onValueChange = { model = it }, label = { Text("Model") }, singleLine = true)
                // The rebuild runs on its own and does not receive any unsaved edits made in this
                // dialog.
                OutlinedButton(onClick = onRebuildIndex) { Text("Rebuild vector index") }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(
                        config.copy(scoreMode = scoreMode, keywordWeight = keywordWeight, vectorWeight = vectorWeight),
                        CloudEmbeddingConfig(enabled, endpoint.trim(), apiKey.trim(), model.trim())
                    )
                },
                content = editLinkSaveButtonContent
            )
        },
        dismissButton = { OutlinedButton(onClick = onDismiss, content = editLinkCancelButtonContent) }
    )
}
