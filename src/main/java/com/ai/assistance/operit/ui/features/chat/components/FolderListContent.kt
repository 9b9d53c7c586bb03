/*
 * Fills a lazy list with a folder tree by calling renderFolderTree for each root node, passing the
 * current selection, expanded paths and full path list. Two callbacks write back into the shared
 * MutableState holders when a row is clicked. They read .value at click time, so they act on the
 * latest state rather than the state at build time.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.ui.features.memory.screens.FolderExpandedState

/** 构建文件夹树 */
fun folderListContent(
    folderTree: MutableState<List<FolderNode>>,
    selectedFolders: MutableState<Set<String>>,
    expandedFoldersState: MutableState<FolderExpandedState>,
    folderPaths: MutableState<List<String>>
): LazyListScope.() -> Unit = {
    folderTree.value.forEach { node ->
        renderFolderTree(
                this,
                node,
                selectedFolders.value,
                expandedFoldersState.value.expandedPaths,
                folderPaths.value,
                { path ->
                    // 切换选择状态，同时处理父子关系
                    val subfolders = getSubfolders(path, folderPaths.value)
                    // Selection cascades downward. If "a" has subfolders "a/b" and "a/c", toggling
                    // "a" adds or removes all three paths. The parent of the clicked path is left
                    // unchanged.
                    selectedFolders.value =
                            if (selectedFolders.value.contains(path)) {
                                // 取消选择，同时取消所有子文件夹
                                selectedFolders.value - subfolders - path
                            } else {
                                // 选择，同时选择所有子文件夹
                                selectedFolders.value + subfolders + path
                            }
                },
                { path ->
                    // 切换展开状态
                    expandedFoldersState.value =
                            if (expandedFoldersState.value.expandedPaths.contains(path)) {
                                // Collapsing removes only this path, so expanded descendants stay
                                // in the set and reappear expanded when it is opened again.
                                expandedFoldersState.value.copy(
                                        expandedPaths = expandedFoldersState.value.expandedPaths - path
                                )
                            } else {
                                // copy replaces only expandedPaths and assigns a new object, so
                                // the state holder registers a change rather than a mutation in
                                // place.
                                expandedFoldersState.value.copy(
                                        expandedPaths = expandedFoldersState.value.expandedPaths + path
                                )
                            }
                }
        )
    }
}
