/*
 * Suspend function object that resolves the PDF preview state of sourceFile through
 * resolvePdfPreviewState; the CoroutineScope argument is not used.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import java.io.File
import kotlinx.coroutines.CoroutineScope

class PdfPreviewStateLoader(
    private val sourceFile: File
) : suspend (CoroutineScope) -> WorkspacePdfPreviewState {
    override suspend fun invoke(scope: CoroutineScope): WorkspacePdfPreviewState {
        return resolvePdfPreviewState(sourceFile)
    }
}
