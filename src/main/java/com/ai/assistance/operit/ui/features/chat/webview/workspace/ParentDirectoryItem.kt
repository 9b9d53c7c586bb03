/*
 * Supplies the ".." row at the top of a lazy file list. Tapping it runs ParentDirectoryAction,
 * which works on the same path, environment, loading and list states as the rest of the browser.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.runtime.Composable

/**
 * Holds the browser's shared states only to forward them to ParentDirectoryAction. It never reads
 * them itself.
 */
internal class ParentDirectoryItem(
    private val isSafEnv: Boolean,
    private val currentPath: androidx.compose.runtime.MutableState<String>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val toolHandler: com.ai.assistance.operit.core.tools.AIToolHandler,
    private val currentEnvironment: androidx.compose.runtime.MutableState<String?>,
    private val fileList: androidx.compose.runtime.MutableState<List<DirectoryEntry>>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope) {
        // Shown as a directory with an open-folder icon. A new action is built on each
        // composition, so it always uses the isSafEnv value this item was created with.
        FileListItem(
            name = "..",
            icon = Icons.Default.FolderOpen,
            isDirectory = true,
            onClick = ParentDirectoryAction(
                isSafEnv,
                currentPath,
                coroutineScope,
                isLoading,
                toolHandler,
                currentEnvironment,
                fileList
            )
        )
    }
}
