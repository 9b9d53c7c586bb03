/*
 * Fills the screen with a live preview of the code, picked by the preview-type state, and overlays
 * a close button in the top-right corner. Mermaid code is sent to MermaidRenderer and HTML to
 * HtmlPreviewRenderer, and a null type or any other type draws only the button. The button runs
 * EnhancedCodeBlockCloseAction, which only clears the shared flag. Actually hiding this content is
 * up to the code that reads that flag.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class EnhancedCodeBlockFullscreenContent(private val code: String, private val fullscreenPreviewType: MutableState<CodeBlockPreviewType?>, private val showFullscreenPreview: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            when (fullscreenPreviewType.value) {
                CodeBlockPreviewType.MERMAID -> MermaidRenderer(
                    mermaidContent = code,
                    modifier = Modifier.fillMaxSize()
                )
                CodeBlockPreviewType.HTML -> HtmlPreviewRenderer(
                    htmlContent = code,
                    modifier = Modifier.fillMaxSize()
                )
                else -> {}
            }

            // Remembered without keys, so every recomposition passes the same instance to onClick.
            // It keeps the flag state captured on the first composition.
            val onDismiss = remember { EnhancedCodeBlockCloseAction(showFullscreenPreview) }

            // The button is declared after the renderer, so the Box draws it on top of the
            // preview.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
            ) {
                androidx.compose.material3.Icon(
                    imageVector = androidx.compose.material.icons.Icons.Default.Close,
                    contentDescription = "Close",
                )
            }
        }
    }
}
