/*
 * Suspend function object that renders page pageIndex of sourceFile to a Bitmap through
 * renderPdfPage when invoked, ignoring the scope.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.graphics.Bitmap
import java.io.File
import kotlinx.coroutines.CoroutineScope

class PdfPageBitmapLoader(
    private val sourceFile: File,
    private val pageIndex: Int
) : suspend (CoroutineScope) -> Bitmap {
    override suspend fun invoke(scope: CoroutineScope): Bitmap {
        return renderPdfPage(sourceFile, pageIndex)
    }
}
