/*
 * Lays out the file manager screen, reading all shown state from FileManagerViewModel and sending
 * each tap back to it as a call. Local remembered state holds only what the view model does not:
 * whether the path bar is being edited and its text, the item being renamed, the name typed into a
 * dialog, and whether the new-folder dialog is up. Suspending calls (paste, delete, rename, new
 * folder, add bookmark) run in this screen's coroutine scope, while navigation returns a Job from
 * the view model's own scope. Files are loaded once on first composition; later path changes
 * reload through the view model itself.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.FileManagerToolbarMultiSelectIcon
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.FileManagerToolbarPasteIcon
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.PathNavigationBarEditAction
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.PathNavigationBarNavigateAction
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.PathNavigationBarPathChangeAction
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.PathNavigationBarSubmitAction
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.cancelButtonContent
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.cancelTextButtonContent5
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.createFolderTextButtonContent
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.folderNameLabel
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.newFolderLabel
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.newNameLabel
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.renameButtonContent
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.renameDialogTitle
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.toolbarCreateFolderIcon
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.toolbarForwardIcon
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.toolbarRefreshIcon
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components.toolbarUpIcon
import com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.viewmodel.FileManagerViewModel
import kotlinx.coroutines.launch

/**
 * The toolbox file manager: toolbar (up, refresh, paste, new folder, bookmark), an editable path
 * bar, bookmark chips, and the folder's files with a menu to copy, cut, rename or delete each.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FileManagerScreen(viewModel: FileManagerViewModel = viewModel(factory = FileManagerViewModel.Factory(LocalContext.current))) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as an empty list, so the bookmark row stays hidden until the preferences flow emits.
    val bookmarks by viewModel.apiPreferences.safBookmarksFlow.collectAsState(initial = emptyList())
    val isEditing = remember { mutableStateOf(false) }
    // A local copy of the path: typing changes only this, and currentPath changes only when
    // navigation to a real folder succeeds.
    val editablePath = remember { mutableStateOf(viewModel.currentPath) }
    // Non-null exactly while the rename dialog is open; holds the item being renamed.
    val renaming = remember { mutableStateOf<FileManagerViewModel.FileItem?>(null) }
    // One text value shared by the rename and new-folder dialogs; each sets it before opening, so
    // text typed in one never shows up in the other.
    val newName = remember { mutableStateOf("") }
    val creatingFolder = remember { mutableStateOf(false) }

    // Keyed on Unit, so this first load runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadFiles() }
    // Copies each new currentPath into the bar, but not while the user is typing, which would
    // overwrite their text; e.g. going up from /a/b while not editing turns the bar to /a.
    LaunchedEffect(viewModel.currentPath) { if (!isEditing.value) editablePath.value = viewModel.currentPath }

    Column(modifier = Modifier.fillMaxSize()) {
        // The toolbar scrolls sideways so the copy, cut and delete buttons added during a
        // selection still fit.
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { viewModel.navigateUp() }, content = toolbarUpIcon)
            IconButton(onClick = { viewModel.refresh() }, content = toolbarRefreshIcon)
            // Disabled while the clipboard is empty; paste suspends for its file work, so it runs
            // in the screen's scope.
            IconButton(
                onClick = { scope.launch { viewModel.paste() } },
                enabled = viewModel.clipboard.isNotEmpty()
            ) { FileManagerToolbarPasteIcon(viewModel.clipboard.isEmpty())() }
            // Empties the shared name first, so the new-folder dialog opens blank even after a
            // rename.
            IconButton(onClick = { newName.value = ""; creatingFolder.value = true }, content = toolbarCreateFolderIcon)
            IconButton(onClick = { scope.launch { viewModel.bookmarkCurrentFolder() } }) {
                Icon(Icons.Default.BookmarkAdd, contentDescription = stringResource(R.string.file_manager_add_bookmark))
            }
            // Turning the mode off also clears the selection in the view model.
            IconButton(onClick = { viewModel.setMultiSelectMode(!viewModel.isMultiSelectMode) }) {
                FileManagerToolbarMultiSelectIcon(viewModel.isMultiSelectMode)()
            }
            // These bulk buttons exist only while something is selected; copy and cut also leave
            // multi-select mode, and delete drops the deleted paths from the selection.
            if (viewModel.selectedPaths.isNotEmpty()) {
                IconButton(onClick = { viewModel.copyToClipboard(viewModel.selectedPaths) }) {
                    Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.copy))
                }
                IconButton(onClick = { viewModel.copyToClipboard(viewModel.selectedPaths, cut = true) }) {
                    Icon(Icons.Default.ContentCut, contentDescription = stringResource(R.string.file_manager_cut))
                }
                IconButton(onClick = { scope.launch { viewModel.delete(viewModel.selectedPaths) } }) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete))
                }
            }
        }
        // The typed path is only acted on when submitted by the trailing arrow or the keyboard's
        // Go key, both of which pass it to navigateToAsync; a path that is not a folder leaves
        // currentPath unchanged and shows the view model's error.
        OutlinedTextField(
            value = editablePath.value,
            onValueChange = PathNavigationBarPathChangeAction(editablePath),
            singleLine = true,
            trailingIcon = if (isEditing.value) {
                { IconButton(onClick = PathNavigationBarNavigateAction({ viewModel.navigateToAsync(it) }, isEditing, editablePath), content = toolbarForwardIcon) }
            } else null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
            keyboardActions = KeyboardActions(
                onGo = PathNavigationBarSubmitAction({ viewModel.navigateToAsync(it) }, isEditing, editablePath)
            ),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)
                .onFocusChanged { if (it.isFocused) PathNavigationBarEditAction(viewModel.currentPath, isEditing, editablePath)() }
        )
        // With no bookmarks the whole chip row is left out.
        if (bookmarks.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each chip comes from FileManagerBookmarkItem, invoked with this LazyItemScope
                // and the chip's index.
                items(bookmarks.size) { index ->
                    FileManagerBookmarkItem(bookmarks, viewModel, context, scope, viewModel.apiPreferences)(this, index)
                }
            }
        }
        // Shows the view model's last error; a successful loadFiles sets it back to null.
        viewModel.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp))
        }
        HorizontalDivider()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows index into viewModel.files; since files is snapshot state, every reload
            // recomposes this list.
            items(viewModel.files.size) { index ->
                val item = viewModel.files[index]
                // Keyed by path, so an open menu stays with its file instead of jumping to another
                // row when a reload shifts the indexes.
                val menuOpen = remember(item.path) { mutableStateOf(false) }
                val selected = item.path in viewModel.selectedPaths
                // A long press always toggles selection whatever the mode, and the first selected
                // item turns multi-select on.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = {
                                when {
                                    // In multi-select mode every tap toggles; otherwise a tap on a
                                    // folder opens it and a tap on a file selects it, which in
                                    // turn switches multi-select on.
                                    viewModel.isMultiSelectMode -> viewModel.toggleSelection(item)
                                    item.isDirectory -> viewModel.navigateToAsync(item.path)
                                    else -> viewModel.toggleSelection(item)
                                }
                            },
                            onLongClick = { viewModel.toggleSelection(item) }
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Selection is shown only by color: icon and name both turn primary.
                    Icon(
                        if (item.isDirectory) Icons.Default.Folder else Icons.AutoMirrored.Filled.InsertDriveFile,
                        contentDescription = null,
                        tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        item.name,
                        modifier = Modifier.weight(1f).padding(start = 12.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                    )
                    // The per-row menu acts on this one file, never on the current selection.
                    IconButton(onClick = { menuOpen.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.file_manager_more_actions, item.name))
                    }
                    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.copy)) }, onClick = {
                            menuOpen.value = false
                            viewModel.copyToClipboard(listOf(item.path))
                        })
                        DropdownMenuItem(text = { Text(stringResource(R.string.file_manager_cut)) }, onClick = {
                            menuOpen.value = false
                            viewModel.copyToClipboard(listOf(item.path), cut = true)
                        })
                        // Prefills the dialog with the current name, then opens it by setting
                        // renaming.
                        DropdownMenuItem(text = { Text(stringResource(R.string.rename)) }, onClick = {
                            menuOpen.value = false
                            newName.value = item.name
                            renaming.value = item
                        })
                        // Deletes just this path; if it was selected it also leaves the selection.
                        DropdownMenuItem(text = { Text(stringResource(R.string.delete)) }, onClick = {
                            menuOpen.value = false
                            scope.launch { viewModel.delete(listOf(item.path)) }
                        })
                    }
                }
            }
        }
    }

    // The dialog closes before the rename runs in the background; the view model trims the name,
    // rejects an empty one, one with a path separator or one already taken, and then shows its
    // error instead.
    renaming.value?.let { item ->
        AlertDialog(
            onDismissRequest = { renaming.value = null },
            title = renameDialogTitle,
            text = { OutlinedTextField(value = newName.value, onValueChange = { newName.value = it }, label = newNameLabel, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    renaming.value = null
                    scope.launch { viewModel.rename(item, newName.value) }
                }, content = renameButtonContent)
            },
            dismissButton = { TextButton(onClick = { renaming.value = null }, content = cancelButtonContent) }
        )
    }
    // Confirming closes the dialog and then creates the typed name in the current folder; a blank
    // name or one that already exists fails in the view model and sets its error.
    if (creatingFolder.value) {
        AlertDialog(
            onDismissRequest = { creatingFolder.value = false },
            title = newFolderLabel,
            text = { OutlinedTextField(value = newName.value, onValueChange = { newName.value = it }, label = folderNameLabel, singleLine = true) },
            confirmButton = {
                TextButton(onClick = {
                    creatingFolder.value = false
                    scope.launch { viewModel.createFolder(newName.value) }
                }, content = createFolderTextButtonContent)
            },
            dismissButton = { TextButton(onClick = { creatingFolder.value = false }, content = cancelTextButtonContent5) }
        )
    }
}
