/*
 * Lazy-list item content for PDF previews: it maps a list position to a page number through items
 * and draws that page.
 */
package com.ai.assistance.operit.ui.features.chat.webview.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.io.File

class PdfPreviewItemContent(
    private val items: List<Int>,
    private val sourceFile: File
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items holds page indices, so index must lie within its bounds.
        WorkspacePdfPage(
            sourceFile = sourceFile,
            pageIndex = items[index]
        )
    }
}
