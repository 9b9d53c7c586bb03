/*
 * Adds a delete item to a file's context menu. On click it builds the file's full path from the
 * current directory and the item name. It then passes that path to deleteFile along with the
 * shared scope, handler, loading, environment, path and file-list states, and afterwards sets
 * contextMenuExpandedFor to null.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ai.assistance.operit.core.tools.AIToolHandler
import kotlinx.coroutines.CoroutineScope

// 用户选择删除文件
@Composable
fun ColumnScope.FileBrowserDeleteMenu(
    isSafEnv: Boolean,
    item: DirectoryEntry,
    coroutineScope: CoroutineScope,
    toolHandler: AIToolHandler,
    currentPath: MutableState<String>,
    isLoading: MutableState<Boolean>,
    currentEnvironment: MutableState<String?>,
    fileList: MutableState<List<DirectoryEntry>>,
    contextMenuExpandedFor: MutableState<DirectoryEntry?>
) {
    val onDelete = remember(isSafEnv, item, coroutineScope, toolHandler) {
        {
            // SAF locations are joined with joinPath, and all others with java.io.File, which
            // inserts the platform separator; for example, /sdcard and a.txt give /sdcard/a.txt.
            val fullPath = if (isSafEnv) joinPath(currentPath.value, item.name) else java.io.File(currentPath.value, item.name).path
            deleteFile(coroutineScope, toolHandler, isLoading, currentEnvironment, currentPath, fileList, fullPath)
            // deleteFile is called as a plain function, so this reset happens as soon as that call
            // returns.
            contextMenuExpandedFor.value = null
        }
    }
    DropdownMenuItem(
        text = { Text("删除") },
        onClick = onDelete,
        leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) }
    )
}
