package com.ai.assistance.operit.ui.common.markdown

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * A fenced code block of the markdown: its language, a copy button (with a short "copied" note)
 * and, for Mermaid and HTML code, a fullscreen preview. Lines keep their width and scroll
 * sideways.
 */
@Composable
fun EnhancedCodeBlock(code: String, language: String = "", modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val autoWrapEnabled = remember { mutableStateOf(false) }
    val showCopiedToast = remember { mutableStateOf(false) }
    val showFullscreenPreview = remember { mutableStateOf(false) }
    val fullscreenPreviewType = remember { mutableStateOf<CodeBlockPreviewType?>(null) }
    val codeLineHeightsPx = remember { mutableStateMapOf<Int, Int>() }
    val copyFeedback = remember { EnhancedCodeBlockCopyFeedback(showCopiedToast) }
    val codeLines = remember(code) { code.split('\n') }
    val previewType = when (language.lowercase()) {
        "mermaid" -> CodeBlockPreviewType.MERMAID
        "html", "htm" -> CodeBlockPreviewType.HTML
        else -> null
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1E1E1E))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = language,
                modifier = Modifier.weight(1f),
                color = Color(0xFFAAAAAA),
                style = MaterialTheme.typography.labelSmall
            )
            if (previewType != null) {
                IconButton(
                    onClick = {
                        fullscreenPreviewType.value = previewType
                        showFullscreenPreview.value = true
                    },
                    content = `ComposableSingletons$EnhancedCodeBlockKt`.lambda_1
                )
            }
            IconButton(
                onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(language.ifEmpty { "code" }, code))
                    scope.launch { copyFeedback() }
                },
                content = `ComposableSingletons$EnhancedCodeBlockKt`.lambda_2
            )
        }
        Box(modifier = Modifier.fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(start = 12.dp, bottom = 12.dp)
            ) {
                CompositionLocalProvider(LocalContentColor provides Color(0xFFD4D4D4)) {
                    EnhancedCodeBlockContent(autoWrapEnabled, codeLines, codeLineHeightsPx, language, emptyMap())()
                }
            }
            if (showCopiedToast.value) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 8.dp)
                        .background(Color(0xCC000000), RoundedCornerShape(4.dp))
                ) {
                    `ComposableSingletons$EnhancedCodeBlockKt`.lambda_3()
                }
            }
        }
    }
    if (showFullscreenPreview.value) {
        Dialog(
            onDismissRequest = EnhancedCodeBlockCloseAction(showFullscreenPreview),
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            EnhancedCodeBlockFullscreenContent(code, fullscreenPreviewType, showFullscreenPreview)()
        }
    }
}
