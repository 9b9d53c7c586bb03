/*
 * Wraps buildHtmlPreviewState in a suspend function object that takes a CoroutineScope, so the
 * HTML preview build can be passed around as a loader value. The scope argument is ignored.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope

class HtmlDocumentPreviewStateLoader(
    private val context: Context,
    private val sourceFile: File,
    private val fileInfo: OpenFileInfo
) : suspend (CoroutineScope) -> WorkspaceHtmlPreviewState {
    override suspend fun invoke(scope: CoroutineScope): WorkspaceHtmlPreviewState {
        return buildHtmlPreviewState(context, sourceFile, fileInfo)
    }
}
