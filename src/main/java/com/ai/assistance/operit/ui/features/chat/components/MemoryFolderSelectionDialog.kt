package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.data.repository.MemoryRepository
import com.ai.assistance.operit.ui.common.uiPreferencesDataStore
import com.ai.assistance.operit.ui.features.memory.screens.FolderExpandedState
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

private const val EXPANDED_STATE_KEY = "memory_folder_dialog_expanded"

/** [paths] ("a/b", ...) with the parent folders they imply ("a"). */
fun withParentFolders(paths: List<String>): List<String> =
    paths.flatMap { path -> path.split('/').indices.map { path.split('/').take(it + 1).joinToString("/") } }.distinct().sorted()

/** The folder tree below [parent] (the top level when null) of [allPaths] (parents included). */
fun buildFolderTree(allPaths: List<String>, parent: String? = null): List<FolderNode> =
    allPaths.filter { if (parent == null) '/' !in it else it.startsWith("$parent/") && '/' !in it.removePrefix("$parent/") }
        .map { FolderNode(path = it, children = buildFolderTree(allPaths, it)) }

/**
 * Picks folders of the active memory space: a tree where selecting a folder selects its
 * subfolders too; the expanded folders are remembered. Confirm hands the selected paths on.
 */
@Composable
fun MemoryFolderSelectionDialog(onConfirm: (List<String>) -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val folderPaths = remember { mutableStateOf(emptyList<String>()) }
    val folderTree = remember { mutableStateOf(emptyList<FolderNode>()) }
    val selectedFolders = remember { mutableStateOf(emptySet<String>()) }
    val expandedFoldersState = remember { mutableStateOf(FolderExpandedState()) }
    val expandedLoaded = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        val profileId = UserPreferencesManager.getInstance(context).activeMemorySpaceIdFlow.first()
        folderPaths.value = withParentFolders(MemoryRepository(context, profileId).getAllFolderPaths())
        folderTree.value = buildFolderTree(folderPaths.value)
        context.uiPreferencesDataStore.data.first()[stringPreferencesKey(EXPANDED_STATE_KEY)]?.let { json ->
            runCatching { Json.decodeFromString(FolderExpandedState.serializer(), json) }.getOrNull()
        }?.let { expandedFoldersState.value = it }
        expandedLoaded.value = true
    }
    LaunchedEffect(expandedFoldersState.value) {
        if (expandedLoaded.value) saveUiPreference(context, expandedFoldersState.value, EXPANDED_STATE_KEY, null)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.attachment_memory)) },
        text = {
            if (folderTree.value.isEmpty()) {
                Text(stringResource(R.string.attachment_no_memory_folder))
            } else {
                LazyColumn(
                    modifier = Modifier.heightIn(max = 400.dp),
                    content = folderListContent(folderTree, selectedFolders, expandedFoldersState, folderPaths)
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = confirmSelection(selectedFolders, onConfirm, onDismiss),
                enabled = selectedFolders.value.isNotEmpty(),
                content = confirmButtonLabel(selectedFolders, context)
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButtonLabel(context)) },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
