/*
 * Must run in a coroutine. The bookmark is saved first, then the environment switches to it, and
 * only then is "/" loaded, so the load sees the new environment.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.preferences.ApiPreferences
import kotlinx.coroutines.CoroutineScope

// SAF: 添加书签并切换到该根目录
suspend fun addSafBookmarkAndLoad(
    apiPreferences: ApiPreferences,
    uri: Uri,
    name: String,
    currentEnvironment: MutableState<String?>,
    coroutineScope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    toolHandler: AIToolHandler,
    fileList: MutableState<List<DirectoryEntry>>,
    currentPath: MutableState<String>
) {
    apiPreferences.addSafBookmark(uri.toString(), name)
    // The environment key is built from the name alone, so the name Docs gives repo:Docs, and two
    // bookmarks with the same name share one key.
    currentEnvironment.value = "repo:$name"
    loadDirectory(coroutineScope, isLoading, toolHandler, currentEnvironment, fileList, currentPath, "/")
}
