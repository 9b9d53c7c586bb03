/*
 * Navigates one level up from the current path by loading the parent directory. Nothing happens
 * when no parent exists.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import java.io.File

internal class ParentDirectoryAction(
    private val isSafEnv: Boolean,
    private val currentPath: androidx.compose.runtime.MutableState<String>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val toolHandler: com.ai.assistance.operit.core.tools.AIToolHandler,
    private val currentEnvironment: androidx.compose.runtime.MutableState<String?>,
    private val fileList: androidx.compose.runtime.MutableState<List<DirectoryEntry>>
): () -> Unit {
    override fun invoke() {
        if (isSafEnv) {
            // A null from parentPath means there is no level above, so nothing is loaded.
            parentPath(currentPath.value)?.let {
                loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, it)
            }
        } else {
            // File("/sdcard/docs").parent is "/sdcard". At "/" the parent is null, so the listing
            // stays unchanged at the root.
            File(currentPath.value).parent?.let {
                loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, it)
            }
        }
    }
}
