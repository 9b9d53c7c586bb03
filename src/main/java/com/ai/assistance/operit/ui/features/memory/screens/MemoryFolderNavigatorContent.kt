/*
 * Renders the folder navigator from the memory UI state. Folder selection, renaming, deletion,
 * creation and refresh are routed to the view model, whose updated state comes back through
 * uiState. Profile choice and closing write straight into mutable state owned by the caller. Each
 * State is read through .value during composition, so the navigator recomposes when any of them
 * changes.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryUiState
import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel

@Composable

internal fun AnimatedVisibilityScope.MemoryFolderNavigatorContent(
    uiState: State<MemoryUiState>,
    viewModel: MemoryViewModel,
    profileList: State<List<String>>,
    selectedProfileId: MutableState<String>,
    profileNameMap: SnapshotStateMap<String, String>,
    showFolderNavigator: MutableState<Boolean>
) {
    FolderNavigator(
        folderPaths = uiState.value.folderPaths,
        selectedFolderPath = uiState.value.selectedFolderPath,
        onSelectFolder = { viewModel.selectFolder(it) },
        onRenameFolder = { oldPath, newPath -> viewModel.renameFolder(oldPath, newPath) },
        onDeleteFolder = { viewModel.deleteFolder(it) },
        onAddFolder = { viewModel.addFolder(it) },
        onRefreshFolders = { viewModel.loadFolderPaths() },
        profileList = profileList.value,
        profileNameMap = profileNameMap,
        selectedProfileId = selectedProfileId.value,
        onSelectProfile = { profileId: String -> selectedProfileId.value = profileId },
        onBack = { showFolderNavigator.value = false }
    )
}
