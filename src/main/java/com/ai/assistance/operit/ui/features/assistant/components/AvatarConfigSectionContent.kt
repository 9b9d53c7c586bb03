/*
 * Renders the avatar settings card. It holds a model picker with preview and clear, a row per
 * model with rename and delete, and the list of custom mood types with add, edit and delete.
 * AvatarConfigSection keeps only transient UI state: which model is being renamed or deleted, and
 * which mood is being edited or whether one is being added. Every actual change goes out through
 * the caller's callbacks. Setting one of those state values opens the matching dialog after the
 * card, and each dialog clears it again on confirm or dismiss. CustomMoodDialog sends the form to
 * onSaveCustomMood and stays open while the returned MoodError is non-null.
 */
package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.ai.assistance.operit.core.avatar.common.model.AvatarModel
import com.ai.assistance.operit.core.avatar.common.repository.AvatarRepository.CustomMoodType
import com.ai.assistance.operit.core.avatar.common.repository.AvatarRepository.MoodError

/**
 * Shorthand for the object holding the fixed slot lambdas used below as icon, label, title and
 * button content.
 */
private val singletons = `ComposableSingletons$AvatarConfigSectionKt`

/**
 * Avatar models (import from a zip, pick the current one, preview, rename, delete after a confirm)
 * and the custom mood types (key + prompt hint). The dialogs stay here; the store is the caller's.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AvatarConfigSection(
    models: List<AvatarModel>,
    currentModelId: String?,
    customMoods: List<CustomMoodType>,
    onImportClick: () -> Unit,
    onSelectModel: (String?) -> Unit,
    onPreview: () -> Unit,
    onRenameModel: (String, String) -> Unit,
    onDeleteModel: (String) -> Unit,
    onSaveCustomMood: (String?, CustomMoodType) -> MoodError?,
    onDeleteCustomMood: (String) -> Unit
) {
    // Non-null while its dialog is open; the dialogs take their model from here, so setting it
    // back to null is what closes them.
    var renaming by remember { mutableStateOf<AvatarModel?>(null) }
    var deleting by remember { mutableStateOf<AvatarModel?>(null) }
    // A mood being edited and a new one being added share one dialog: a non-null editingMood means
    // edit, and addingMood alone means add.
    var editingMood by remember { mutableStateOf<CustomMoodType?>(null) }
    var addingMood by remember { mutableStateOf(false) }

    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.avatar_config), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                IconButton(onClick = onImportClick, content = singletons.importModelIcon)
            }
            if (models.isEmpty()) {
                Text(stringResource(R.string.avatar_no_model_actions), style = MaterialTheme.typography.bodySmall)
            } else {
                // Lives inside the non-empty branch, so the menu's open state is dropped whenever
                // the model list becomes empty.
                var expanded by remember { mutableStateOf(false) }
                ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
                    // Read-only anchor that shows the name of the model whose name equals
                    // currentModelId, or an empty string when nothing is selected or no model
                    // matches.
                    OutlinedTextField(
                        value = models.firstOrNull { it.name == currentModelId }?.name.orEmpty(),
                        onValueChange = {},
                        readOnly = true,
                        label = singletons.currentModelLabel,
                        modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                    )
                    ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        // Selecting a model closes the menu and passes the model's name as the id,
                        // the same value the anchor compares with currentModelId.
                        models.forEach { model ->
                            DropdownMenuItem(text = { Text(model.name) }, onClick = { expanded = false; onSelectModel(model.name) })
                        }
                    }
                }
                Row {
                    // Preview and clear need a selection, so both are disabled while
                    // currentModelId is null; clear sends null to onSelectModel.
                    TextButton(onClick = onPreview, enabled = currentModelId != null, content = singletons.previewActionContent)
                    TextButton(onClick = { onSelectModel(null) }, enabled = currentModelId != null, content = singletons.clearText)
                }
                models.forEach { model ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(model.name, style = MaterialTheme.typography.bodyLarge)
                            Text(model.type.name, style = MaterialTheme.typography.bodySmall)
                        }
                        // These only record the model; the rename or delete dialog after the card
                        // then opens on the next recomposition.
                        IconButton(onClick = { renaming = model }, content = singletons.renameIcon)
                        IconButton(onClick = { deleting = model }, content = singletons.deleteIcon)
                    }
                }
            }
            HorizontalDivider()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.avatar_custom_types_title), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                TextButton(onClick = { addingMood = true }, content = singletons.customTypeAddText)
            }
            // With no moods, the forEach below draws nothing, so only this hint shows.
            if (customMoods.isEmpty()) Text(stringResource(R.string.avatar_custom_type_none), style = MaterialTheme.typography.bodySmall)
            customMoods.forEach { mood ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(mood.key, style = MaterialTheme.typography.bodyLarge)
                        Text(mood.promptHint, style = MaterialTheme.typography.bodySmall)
                    }
                    IconButton(onClick = { editingMood = mood }, content = singletons.editCustomMoodIcon)
                    // Unlike model deletion, a mood is removed at once by its key with no confirm
                    // dialog.
                    IconButton(onClick = { onDeleteCustomMood(mood.key) }, content = singletons.deleteCustomMoodIcon)
                }
            }
        }
    }

    // The field state is keyed on the model, so it starts from that model's current name whenever
    // a different model is being renamed.
    renaming?.let { model ->
        var name by remember(model) { mutableStateOf(model.name) }
        // Confirm sends the old name and the typed name untrimmed, then closes the dialog; it is
        // disabled for blank input such as "  ".
        AlertDialog(
            onDismissRequest = { renaming = null },
            title = singletons.renameAvatarModelTitle,
            text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = singletons.avatarModelNameLabel, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { onRenameModel(model.name, name); renaming = null }, enabled = name.isNotBlank(), content = singletons.renameText)
            },
            dismissButton = { TextButton(onClick = { renaming = null }, content = singletons.renameModelCancelText) }
        )
    }
    // Deletion goes by model name and happens only after this confirm; dismissing or cancelling
    // just clears deleting.
    deleting?.let { model ->
        AlertDialog(
            onDismissRequest = { deleting = null },
            title = singletons.confirmDeleteModelTitle,
            text = singletons.confirmDeleteModelMessage,
            confirmButton = { TextButton(onClick = { onDeleteModel(model.name); deleting = null }, content = singletons.deleteText) },
            dismissButton = { TextButton(onClick = { deleting = null }, content = singletons.deleteModelCancelText) }
        )
    }
    // onSave passes the key the mood had before editing, or null when adding, together with the
    // new values. The trailing lambda is the dialog's close, which resets both flags.
    if (addingMood || editingMood != null) {
        CustomMoodDialog(editingMood, onSave = { onSaveCustomMood(editingMood?.key, it) }) { addingMood = false; editingMood = null }
    }
}

/** Adds or edits a custom mood type; the store's answer (why not) shows under the fields. */
@Composable
private fun CustomMoodDialog(original: CustomMoodType?, onSave: (CustomMoodType) -> MoodError?, onClose: () -> Unit) {
    // Seeded once from original when the dialog enters composition. The caller removes the dialog
    // when it closes, so each opening starts either from the mood being edited or from empty
    // fields.
    var key by remember { mutableStateOf(original?.key.orEmpty()) }
    var hint by remember { mutableStateOf(original?.promptHint.orEmpty()) }
    // Holds the last answer from onSave. Any edit to either field clears it, so the message and
    // field highlight disappear as soon as the user types.
    var error by remember { mutableStateOf<MoodError?>(null) }
    // Save builds a CustomMoodType from the raw key and hint and calls onSave. A null result
    // closes the dialog; a non-null one is stored in error and shown under the fields.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(if (original == null) R.string.avatar_custom_type_add_title else R.string.avatar_custom_type_edit_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Highlighted for both key errors; PROMPT_HINT_REQUIRED highlights the hint field
                // instead.
                OutlinedTextField(
                    value = key,
                    onValueChange = { key = it; error = null },
                    label = singletons.customTypeKeyLabel,
                    placeholder = { Text(stringResource(R.string.avatar_custom_type_key_hint)) },
                    isError = error == MoodError.INVALID_KEY || error == MoodError.DUPLICATE_KEY,
                    singleLine = true
                )
                OutlinedTextField(
                    value = hint,
                    onValueChange = { hint = it; error = null },
                    label = singletons.customTypePromptHintLabel,
                    supportingText = { Text(stringResource(R.string.avatar_custom_type_prompt_hint_help)) },
                    isError = error == MoodError.PROMPT_HINT_REQUIRED
                )
                error?.let {
                    // The when has no else branch, so as an expression it must cover every
                    // MoodError case; a new case needs its message added here.
                    Text(
                        stringResource(
                            when (it) {
                                MoodError.INVALID_KEY -> R.string.avatar_custom_type_invalid_key
                                MoodError.DUPLICATE_KEY -> R.string.avatar_custom_type_duplicate_key
                                MoodError.PROMPT_HINT_REQUIRED -> R.string.avatar_custom_type_prompt_hint_required
                            }
                        ),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { error = onSave(CustomMoodType(key, hint)); if (error == null) onClose() }) {
                Text(stringResource(R.string.save))
            }
        },
        dismissButton = { TextButton(onClick = onClose, content = singletons.customTypeCancelText) }
    )
}
