/*
 * Captures the context, tool handler, open-file info and workspace environment. When invoked, it
 * hands them to resolvePreviewSourceFile to produce the preview file state, ignoring the scope.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import com.ai.assistance.operit.core.tools.AIToolHandler
import kotlinx.coroutines.CoroutineScope

class PreviewFileStateLoader(
    private val context: Context,
    private val toolHandler: AIToolHandler,
    private val fileInfo: OpenFileInfo,
    private val workspaceEnv: String?
) : suspend (CoroutineScope) -> WorkspacePreviewFileState {
    override suspend fun invoke(scope: CoroutineScope): WorkspacePreviewFileState {
        return resolvePreviewSourceFile(
            context = context,
            toolHandler = toolHandler,
            fileInfo = fileInfo,
            workspaceEnv = workspaceEnv
        )
    }
}
