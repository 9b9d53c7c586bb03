/*
 * Draws a fixed-width sidebar and turns user actions into the caller's callbacks; it keeps no
 * folder data itself. Local state decides which dialog is open. A long press sets operationsFor,
 * whose rename or delete choice hands the path on to renameFor or deleteFor, and the add button
 * opens the create dialog. pathInput is shared by the rename and create dialogs, and each opening
 * sets it first, to the old path or to empty. A null selection means "All", and the profile picker
 * appears only with more than one profile.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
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

/**
 * The folders sidebar of the memory screen: the memory space picker, "all memories" and each
 * folder path (tap selects, long press offers rename and delete), and a new-folder dialog.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun FolderNavigator(
    folderPaths: List<String>,
    selectedFolderPath: String?,
    onSelectFolder: (String?) -> Unit,
    onRenameFolder: (String, String) -> Unit,
    onDeleteFolder: (String) -> Unit,
    onAddFolder: (String) -> Unit,
    onRefreshFolders: () -> Unit,
    profileList: List<String>,
    profileNameMap: Map<String, String>,
    selectedProfileId: String,
    onSelectProfile: (String) -> Unit,
    onBack: () -> Unit
) {
    // Each holds the path its dialog acts on; null hides that dialog.
    var operationsFor by remember { mutableStateOf<String?>(null) }
    var renameFor by remember { mutableStateOf<String?>(null) }
    var deleteFor by remember { mutableStateOf<String?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    // Shared field value for the rename and create dialogs; every button that opens one of them
    // sets it first.
    var pathInput by remember { mutableStateOf("") }
    var profileMenuOpen by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .width(220.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(8.dp)
    ) {
        // The weighted Spacer pushes the refresh and add buttons to the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = FolderNavigatorLambdas.lambda188860571)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onRefreshFolders, content = FolderNavigatorLambdas.lambda559541357)
            // Clearing pathInput keeps an earlier rename text out of the new-folder field.
            IconButton(onClick = { pathInput = ""; showCreate = true }, content = FolderNavigatorLambdas.lambda172623538)
        }
        // With zero or one profile there is nothing to switch to, so the picker is hidden.
        if (profileList.size > 1) {
            ExposedDropdownMenuBox(expanded = profileMenuOpen, onExpandedChange = { profileMenuOpen = it }) {
                // Read-only display of the selected profile's name, falling back to its id when
                // the map has no entry; menuAnchor makes a tap on it open the menu.
                OutlinedTextField(
                    value = profileNameMap[selectedProfileId] ?: selectedProfileId,
                    onValueChange = {},
                    readOnly = true,
                    singleLine = true,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = profileMenuOpen) },
                    modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable)
                )
                // Each profile id is listed with the same name-or-id fallback; choosing one closes
                // the menu before reporting it.
                ExposedDropdownMenu(expanded = profileMenuOpen, onDismissRequest = { profileMenuOpen = false }) {
                    profileList.forEach { id ->
                        DropdownMenuItem(
                            text = { Text(profileNameMap[id] ?: id) },
                            onClick = { profileMenuOpen = false; onSelectProfile(id) }
                        )
                    }
                }
            }
        }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // "All" stands for a null selection; its long press does nothing, so it cannot be
            // renamed or deleted.
            item { FolderRow("All", selectedFolderPath == null, onClick = { onSelectFolder(null) }, onLongClick = {}) }
            // Paths are the item keys, so folderPaths must hold no duplicates.
            items(folderPaths, key = { it }) { path ->
                FolderRow(
                    label = path,
                    selected = path == selectedFolderPath,
                    onClick = { onSelectFolder(path) },
                    onLongClick = { operationsFor = path }
                )
            }
        }
    }

    // Confirm opens rename with the field set to the current path; dismiss opens the delete
    // confirmation. Each closes this dialog first.
    operationsFor?.let { path ->
        AlertDialog(
            onDismissRequest = { operationsFor = null },
            title = FolderNavigatorLambdas.lambda106649407,
            text = { Text(path) },
            confirmButton = {
                TextButton(onClick = { operationsFor = null; pathInput = path; renameFor = path }, content = FolderNavigatorLambdas.lambda421707458)
            },
            dismissButton = {
                TextButton(onClick = { operationsFor = null; deleteFor = path }, content = FolderNavigatorLambdas.lambda231598549)
            }
        )
    }
    // Blank input closes the dialog without calling onRenameFolder; otherwise the trimmed text is
    // passed, e.g. "  notes/work " becomes "notes/work".
    renameFor?.let { path ->
        AlertDialog(
            onDismissRequest = { renameFor = null },
            title = FolderNavigatorLambdas.lambda237579954,
            text = {
                OutlinedTextField(value = pathInput, onValueChange = { pathInput = it }, label = FolderNavigatorLambdas.lambda12344765, singleLine = true)
            },
            confirmButton = {
                TextButton(
                    onClick = { renameFor = null; if (pathInput.isNotBlank()) onRenameFolder(path, pathInput.trim()) },
                    content = FolderNavigatorLambdas.lambda1919117525
                )
            },
            dismissButton = { TextButton(onClick = { renameFor = null }, content = FolderNavigatorLambdas.lambda1182072517) }
        )
    }
    // onDeleteFolder is reached only through this second confirmation after the long-press menu.
    deleteFor?.let { path ->
        AlertDialog(
            onDismissRequest = { deleteFor = null },
            title = FolderNavigatorLambdas.lambda1915150656,
            text = { Text(path) },
            confirmButton = {
                TextButton(onClick = { deleteFor = null; onDeleteFolder(path) }, content = FolderNavigatorLambdas.lambda223119161)
            },
            dismissButton = { TextButton(onClick = { deleteFor = null }, content = FolderNavigatorLambdas.lambda1494151388) }
        )
    }
    // Same rule as rename: blank input closes without onAddFolder, and other input is trimmed
    // before it is passed.
    if (showCreate) {
        AlertDialog(
            onDismissRequest = { showCreate = false },
            title = FolderNavigatorLambdas.lambda1070605107,
            text = {
                OutlinedTextField(
                    value = pathInput,
                    onValueChange = { pathInput = it },
                    label = FolderNavigatorLambdas.lambda611768924,
                    placeholder = FolderNavigatorLambdas.lambda498158429,
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { showCreate = false; if (pathInput.isNotBlank()) onAddFolder(pathInput.trim()) },
                    content = FolderNavigatorLambdas.lambda705829492
                )
            },
            dismissButton = { TextButton(onClick = { showCreate = false }, content = FolderNavigatorLambdas.lambda617349454) }
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FolderRow(label: String, selected: Boolean, onClick: () -> Unit, onLongClick: () -> Unit) {
    Text(
        text = label,
        style = MaterialTheme.typography.bodyMedium,
        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 8.dp, vertical = 10.dp)
    )
}
