/*
 * Handles a tap on a listed entry. The entry name is joined onto the current path, then a
 * directory is loaded with loadDirectory and a file goes to openFile with onFileOpen.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import java.io.File

internal class EntryClickAction(
    private val item: DirectoryEntry,
    private val isSafEnv: Boolean,
    private val currentPath: androidx.compose.runtime.MutableState<String>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val toolHandler: com.ai.assistance.operit.core.tools.AIToolHandler,
    private val currentEnvironment: androidx.compose.runtime.MutableState<String?>,
    private val fileList: androidx.compose.runtime.MutableState<List<DirectoryEntry>>,
    private val onFileOpen: (OpenFileInfo) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (item.isDirectory) {
            // SAF environments build paths with joinPath. Local ones use java.io.File, which
            // inserts the separator, so "/sdcard/docs" plus "a" gives "/sdcard/docs/a".
            val newPath = if (isSafEnv) {
                joinPath(currentPath.value, item.name)
            } else {
                File(currentPath.value, item.name).path
            }
            loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, newPath)
        } else {
            val filePath = if (isSafEnv) {
                joinPath(currentPath.value, item.name)
            } else {
                File(currentPath.value, item.name).path
            }
            // Files pass isSafEnv on so openFile knows which kind of environment the path belongs
            // to.
            openFile(coroutineScope, toolHandler, isSafEnv, onFileOpen, isLoading, currentEnvironment, filePath)
        }
    }
}
