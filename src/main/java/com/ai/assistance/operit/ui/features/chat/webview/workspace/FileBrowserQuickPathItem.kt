/*
 * Draws one quick-path chip for the entry at a given index and marks it selected when the current
 * environment and path match that entry. Clicking the chip calls navigateToQuickPath with the
 * shared environment, path, loading and file-list states. This class reads the environment and
 * path states but never writes any of them.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ai.assistance.operit.core.tools.AIToolHandler
import kotlinx.coroutines.CoroutineScope

class FileBrowserQuickPathItem(
    private val items: List<QuickPathEntry>,
    private val coroutineScope: CoroutineScope,
    private val toolHandler: AIToolHandler,
    private val currentEnvironment: MutableState<String?>,
    private val currentPath: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val fileList: MutableState<List<DirectoryEntry>>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val entry = items[index]
        // The entry named Linux is selected only in the "linux" environment, and every other entry
        // only when no environment is set; in both cases the path must start with the entry's
        // path, so /sdcard/Download selects an entry whose path is /sdcard.
        val selected = if (entry.name == "Linux") {
            currentEnvironment.value == "linux" && currentPath.value.startsWith(entry.path)
        } else {
            currentEnvironment.value == null && currentPath.value.startsWith(entry.path)
        }
        // The click lambda is rebuilt only when the entry, scope or handler changes; the state
        // holders it captures are read when it runs.
        val onClick = remember(entry, coroutineScope, toolHandler) {
            {
                navigateToQuickPath(
                    path = entry,
                    coroutineScope = coroutineScope,
                    toolHandler = toolHandler,
                    isLoading = isLoading,
                    currentEnvironment = currentEnvironment,
                    fileList = fileList,
                    currentPath = currentPath
                )
            }
        }
        QuickPathChip(entry, selected, onClick)
    }
}
