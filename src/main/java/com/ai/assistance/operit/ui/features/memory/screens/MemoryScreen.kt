/*
 * Shows the memory library for one memory space. The screen renders nothing until it has read the
 * active space id from preferences. It then creates the MemoryViewModel and collects its uiState,
 * which drives the search bar, toolbar, status line, folder sidebar and graph. Local flags and
 * uiState fields decide which dialog is open, and the dialogs report back through viewModel calls.
 * Switching spaces goes through selectedProfileId, which the sidebar can change and which triggers
 * activateProfileSpace and switchProfile.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.data.model.Memory
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.DeleteConfirmDialog
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.EdgeInfoDialog
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.EditEdgeDialog
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.LinkMemoryDialog
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.MemoryEditDialog
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.MemoryInfoDialog
import com.ai.assistance.operit.ui.features.memory.screens.dialogs.MemorySearchSettingsDialog
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The memory library: search bar, toolbar (folders, linking mode, box selection, delete selected,
 * import a document, create a memory), the folders sidebar and the memory graph, with the memory
 * and link dialogs. It shows the active memory space; the sidebar switches spaces.
 */
@Composable
fun MemoryScreen() {
    // On the first composition selectedProfileId is empty and the function returns early. Once the
    // effect has read the active space id, recomposition builds the rest.
    val context = LocalContext.current
    val preferences = remember { UserPreferencesManager.getInstance(context) }
    val selectedProfileId = remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        if (selectedProfileId.value.isEmpty()) selectedProfileId.value = preferences.activeMemorySpaceIdFlow.first()
    }
    if (selectedProfileId.value.isEmpty()) return

    // viewModel() returns the existing instance for this owner on later compositions, so the id
    // given to the factory is only the first one. Later space changes reach the view model through
    // switchProfile instead.
    val viewModel: MemoryViewModel = viewModel(factory = MemoryViewModel.Factory(context, selectedProfileId.value))
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val scope = rememberCoroutineScope()

    // Shows "default" until the preferences flow emits.
    val profileList = preferences.memorySpaceListFlow.collectAsState(initial = listOf("default"))
    val profileNameMap = remember { mutableStateMapOf<String, String>() }
    LaunchedEffect(profileList.value) {
        // Each space name is read by awaiting the first value of its own flow, one id after
        // another.
        profileList.value.forEach { id -> profileNameMap[id] = preferences.getMemorySpaceFlow(id).first().name }
    }
    // Runs once the id is known and again each time the sidebar changes it.
    LaunchedEffect(selectedProfileId.value) {
        activateProfileSpace(selectedProfileId.value, selectedProfileId)
        viewModel.switchProfile(selectedProfileId.value)
    }

    // Kept as a MutableState rather than a delegated var so the sidebar can receive it and close
    // itself.
    val showFolderNavigator = remember { mutableStateOf(false) }
    var showCreateDialog by remember { mutableStateOf(false) }
    var editingMemory by remember { mutableStateOf<Memory?>(null) }
    var deletingMemory by remember { mutableStateOf<Memory?>(null) }
    var editingEdge by remember { mutableStateOf(false) }
    // Holds unsaved chunk text keyed by chunk id. It is refreshed through loadChunkStates whenever
    // the selected document's chunk list changes.
    val chunkStates = remember { mutableStateMapOf<Long, String>() }
    LaunchedEffect(state.selectedDocumentChunks) { loadChunkStates(chunkStates, uiState) }

    // GetContent gives null when the user cancels the picker. Otherwise the file is processed in a
    // coroutine tied to this screen.
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) scope.launch { processPickedFile(viewModel, uri, context) }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Typing only updates the query; a search runs on the keyboard's search action or when
            // the query is cleared.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = viewModel::onSearchQueryChange,
                modifier = Modifier.weight(1f),
                placeholder = MemoryScreenLambdas.lambda716755923,
                leadingIcon = MemoryAppBarLambdas.lambda1928701201,
                trailingIcon = if (state.searchQuery.isNotEmpty()) {
                    {
                        // Clearing resets the query and searches again, so the full result set
                        // comes back.
                        IconButton(
                            onClick = { viewModel.onSearchQueryChange(""); viewModel.searchMemories() },
                            content = MemoryAppBarLambdas.lambda75759895
                        )
                    }
                } else null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.searchMemories() })
            )
            IconButton(onClick = { viewModel.showSearchSettingsDialog(true) }, content = MemoryScreenLambdas.lambda828856887)
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { showFolderNavigator.value = !showFolderNavigator.value }, content = MemoryScreenLambdas.lambda691627634)
            IconButton(onClick = viewModel::toggleLinkingMode, content = MemoryScreenLambdas.lambda1278182070)
            IconButton(onClick = viewModel::toggleBoxSelectionMode, content = MemoryScreenLambdas.lambda90502465)
            // The delete button appears only while at least one node is selected.
            if (state.selectedNodeIds.isNotEmpty()) {
                IconButton(onClick = viewModel::deleteSelectedMemories, content = MemoryScreenLambdas.lambda1392494630)
            }
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { filePicker.launch("*/*") }, content = MemoryScreenLambdas.lambda1853204041)
            IconButton(onClick = { showCreateDialog = true }, content = MemoryScreenLambdas.lambda689622856)
        }
        // Linking mode takes precedence over box selection, which takes precedence over the view
        // model's message. A null message shows no status line.
        val status = when {
            state.isLinkingMode && state.linkingSource == null -> "Linking: tap the first memory"
            state.isLinkingMode -> "Linking: tap the memory to link to ${state.linkingSource?.title}"
            state.isBoxSelectionMode -> "Selected: ${state.selectedNodeIds.size}"
            else -> state.message
        }
        status?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 16.dp))
        }
        if (state.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        Row(modifier = Modifier.fillMaxSize()) {
            AnimatedVisibility(visible = showFolderNavigator.value) {
                MemoryFolderNavigatorContent(uiState, viewModel, profileList, selectedProfileId, profileNameMap, showFolderNavigator)
            }
            Box(modifier = Modifier.weight(1f).fillMaxSize()) {
                // Memory ids are converted to strings because graph node ids are strings.
                GraphVisualizer(
                    graph = state.graph,
                    modifier = Modifier.fillMaxSize(),
                    selectedNodeId = state.selectedMemory?.id?.toString(),
                    selectedNodeIds = state.selectedNodeIds,
                    linkingSourceId = state.linkingSource?.id?.toString(),
                    isBoxSelectionMode = state.isBoxSelectionMode,
                    onNodeClick = viewModel::onNodeClick,
                    onEdgeClick = viewModel::selectEdge,
                    onNodesSelected = viewModel::selectNodes
                )
            }
        }
    }

    // Note the argument order: createMemory takes tags before folder, while updateMemory below
    // takes folder before tags.
    if (showCreateDialog) {
        MemoryEditDialog(
            memory = null,
            defaultFolderPath = state.selectedFolderPath,
            onSave = { title, content, folder, tags ->
                showCreateDialog = false
                viewModel.createMemory(title, content, tags, folder)
            },
            onDismiss = { showCreateDialog = false }
        )
    }
    // The dialog's default folder is the memory's own path.
    editingMemory?.let { memory ->
        MemoryEditDialog(
            memory = memory,
            defaultFolderPath = memory.folderPath,
            onSave = { title, content, folder, tags ->
                editingMemory = null
                viewModel.updateMemory(memory, title, content, folder, tags)
            },
            onDismiss = { editingMemory = null }
        )
    }
    // The info dialog hides while the edit or delete dialog is open. It comes back when they
    // close, as long as selectedMemory is still set.
    state.selectedMemory?.takeIf { editingMemory == null && deletingMemory == null }?.let { memory ->
        MemoryInfoDialog(
            memory = memory,
            chunks = state.selectedDocumentChunks,
            chunkStates = chunkStates,
            onSaveChunk = viewModel::updateChunk,
            onEdit = { editingMemory = memory },
            onDelete = { deletingMemory = memory },
            onDismiss = { viewModel.selectMemory(null) }
        )
    }
    // The local flag is cleared before deleteMemory is called, so the confirm dialog closes even
    // while the deletion is still in progress.
    deletingMemory?.let { memory ->
        DeleteConfirmDialog(
            text = memory.title,
            onConfirm = {
                deletingMemory = null
                viewModel.deleteMemory(memory.id)
            },
            onDismiss = { deletingMemory = null }
        )
    }
    // Copied to locals so that the null checks smart-cast. The link dialog only appears once both
    // ends have been chosen.
    val source = state.linkingSource
    val target = state.linkingTarget
    if (source != null && target != null) {
        LinkMemoryDialog(
            sourceTitle = source.title,
            targetTitle = target.title,
            onLink = viewModel::linkMemories,
            onDismiss = viewModel::cancelLinking
        )
    }
    // Looks up titles by a linear search of state.memories; an id with no matching memory gives an
    // empty title.
    state.selectedEdge?.let { edge ->
        val titleOf = { id: String -> state.memories.firstOrNull { it.id.toString() == id }?.title.orEmpty() }
        // editingEdge is local to the screen and swaps the info dialog for the edit dialog on the
        // same selected edge.
        if (editingEdge) {
            EditEdgeDialog(
                edge = edge,
                onSave = { type, weight, description ->
                    editingEdge = false
                    viewModel.updateEdge(edge, type, weight, description)
                },
                onDismiss = { editingEdge = false }
            )
        } else {
            EdgeInfoDialog(
                edge = edge,
                sourceTitle = titleOf(edge.sourceId),
                targetTitle = titleOf(edge.targetId),
                onEdit = { editingEdge = true },
                onDelete = { viewModel.deleteEdge(edge) },
                onDismiss = { viewModel.selectEdge(null) }
            )
        }
    }
    if (state.showSearchSettingsDialog) {
        MemorySearchSettingsDialog(
            config = state.searchConfig,
            cloudConfig = state.cloudEmbeddingConfig,
            onSave = SaveSearchSettingsAction(viewModel),
            onRebuildIndex = RebuildVectorIndexAction(viewModel),
            onDismiss = SearchSettingsDialogDismiss(viewModel)
        )
    }
}
