/*
 * Renders the quick-path chip at a list index. It decides whether the chip is highlighted from the
 * shared environment and path state, and it wires the click to a QuickPathClickAction that
 * receives those same state objects.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.AIToolHandler
import kotlinx.coroutines.CoroutineScope

class QuickPathItemContent(
    private val items: List<QuickPathEntry>,
    private val currentEnvironment: MutableState<String?>,
    private val currentPath: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val toolHandler: AIToolHandler,
    private val fileList: MutableState<List<DirectoryEntry>>
) {

   @Composable
   fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        QuickPathChip(
            item,
            // The Linux chip is active only in the linux environment, the others only in the default one
            when {
                // Matching is a plain string prefix. For example, path "/data/x" in environment
                // "linux" selects a "Linux" item with path "/data", but not when the environment
                // is null. "/sdcard2" also matches "/sdcard", and an empty item path matches every
                // path.
                item.name == "Linux" -> currentEnvironment.value == "linux" && currentPath.value.startsWith(item.path)
                else -> currentEnvironment.value == null && currentPath.value.startsWith(item.path)
            },
            QuickPathClickAction(
                item,
                currentEnvironment,
                coroutineScope,
                isLoading,
                toolHandler,
                fileList,
                currentPath
            )
        )
   }
}
