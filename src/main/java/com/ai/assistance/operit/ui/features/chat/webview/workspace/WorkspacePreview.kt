package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.ai.assistance.operit.core.tools.AIToolHandler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the preview reads an opened file from: a local copy, or why there is none. */
sealed class WorkspacePreviewFileState {
    data class Ready(val file: File) : WorkspacePreviewFileState()
    data class Error(val message: String) : WorkspacePreviewFileState()
}

/** An HTML page ready for a WebView: its markup and the folder its relative links resolve in. */
data class WorkspaceHtmlPreviewState(val html: String, val baseUrl: String?)

/** A PDF's page count, or why it can't be shown. */
data class WorkspacePdfPreviewState(val pageCount: Int, val error: String? = null)

/**
 * The local file behind [fileInfo]: the file itself on the device, a copy in the cache for a SAF
 * document (environment "repo:..."), or the opened text written to the cache as a last resort.
 */
suspend fun resolvePreviewSourceFile(
    context: Context,
    toolHandler: AIToolHandler,
    fileInfo: OpenFileInfo,
    workspaceEnv: String?
): WorkspacePreviewFileState = withContext(Dispatchers.IO) {
    val local = File(fileInfo.path)
    if (workspaceEnv?.startsWith("repo:") != true && local.isFile) return@withContext WorkspacePreviewFileState.Ready(local)
    val cache = File(context.cacheDir, "workspace_preview").apply { mkdirs() }
    val target = File(cache, fileInfo.name)
    val copied = workspaceEnv != null && runCatching { SafWorkspaceRoots.copyTo(workspaceEnv, fileInfo.path, target) }.getOrDefault(false)
    when {
        copied -> WorkspacePreviewFileState.Ready(target)
        fileInfo.content != null -> WorkspacePreviewFileState.Ready(target.apply { writeText(fileInfo.content) })
        else -> WorkspacePreviewFileState.Error("File not found: ${fileInfo.path}")
    }
}

/** The page of an HTML file, with its own folder as the base of relative links. */
suspend fun buildHtmlPreviewState(context: Context, sourceFile: File, fileInfo: OpenFileInfo): WorkspaceHtmlPreviewState =
    withContext(Dispatchers.IO) {
        val html = fileInfo.content ?: sourceFile.readText()
        WorkspaceHtmlPreviewState(html, sourceFile.parentFile?.let { "file://" + it.absolutePath + "/" })
    }

/** The page count of a PDF (an error text when it can't be opened). */
suspend fun resolvePdfPreviewState(sourceFile: File): WorkspacePdfPreviewState = withContext(Dispatchers.IO) {
    try {
        ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
            PdfRenderer(fd).use { WorkspacePdfPreviewState(it.pageCount) }
        }
    } catch (e: Exception) {
        WorkspacePdfPreviewState(0, e.message ?: e.toString())
    }
}

/** Renders page [pageIndex] of a PDF on white, at twice the page's point size. */
suspend fun renderPdfPage(sourceFile: File, pageIndex: Int): Bitmap = withContext(Dispatchers.IO) {
    ParcelFileDescriptor.open(sourceFile, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
        PdfRenderer(fd).use { renderer ->
            renderer.openPage(pageIndex).use { page ->
                val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bitmap
            }
        }
    }
}

/** One page of a PDF preview. */
@Composable
fun WorkspacePdfPage(sourceFile: File, pageIndex: Int) {
    val loader = remember(sourceFile, pageIndex) { PdfPageBitmapLoader(sourceFile, pageIndex) }
    val bitmap by produceState<Bitmap?>(null, loader) { value = runCatching { loader(this) }.getOrNull() }
    val page = bitmap
    if (page == null) {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else {
        Image(
            page.asImageBitmap(),
            contentDescription = "${pageIndex + 1}",
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
        )
    }
}

/** The preview of an opened workspace file: HTML in a WebView, PDF pages, anything else as text. */
@Composable
fun WorkspaceFilePreview(fileInfo: OpenFileInfo, toolHandler: AIToolHandler, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Box(modifier) {
        when (fileInfo.extension) {
            "html", "htm" -> {
                val sourceLoader = remember(fileInfo) { PreviewFileStateLoader(context, toolHandler, fileInfo, fileInfo.environment) }
                val source by produceState<WorkspacePreviewFileState?>(null, sourceLoader) { value = sourceLoader(this) }
                when (val state = source) {
                    null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                    is WorkspacePreviewFileState.Error -> PreviewMessage(state.message)
                    is WorkspacePreviewFileState.Ready -> WorkspaceHtmlPreview(state.file, fileInfo)
                }
            }
            "pdf" -> {
                val sourceLoader = remember(fileInfo) { PreviewFileStateLoader(context, toolHandler, fileInfo, fileInfo.environment) }
                val source by produceState<WorkspacePreviewFileState?>(null, sourceLoader) { value = sourceLoader(this) }
                when (val state = source) {
                    null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                    is WorkspacePreviewFileState.Error -> PreviewMessage(state.message)
                    is WorkspacePreviewFileState.Ready -> WorkspacePdfPreview(state.file)
                }
            }
            else -> {
                val text = fileInfo.content
                if (text == null) {
                    PreviewMessage(fileInfo.name)
                } else {
                    SelectionContainer {
                        Text(
                            text,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                                .horizontalScroll(rememberScrollState()).padding(12.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PreviewMessage(message: String) {
    Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(16.dp))
}

@Composable
private fun WorkspaceHtmlPreview(sourceFile: File, fileInfo: OpenFileInfo) {
    val context = LocalContext.current
    val loader = remember(sourceFile, fileInfo) { HtmlDocumentPreviewStateLoader(context, sourceFile, fileInfo) }
    val state by produceState<WorkspaceHtmlPreviewState?>(null, loader) { value = loader(this) }
    val page = state ?: return
    val webView = remember(page) {
        WebView(context).apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadDataWithBaseURL(page.baseUrl, page.html, "text/html", "UTF-8", null)
        }
    }
    DisposableEffect(webView) { WebViewDisposer(webView) }
    AndroidView(factory = { webView }, update = FocusWebView, modifier = Modifier.fillMaxSize())
}

@Composable
private fun WorkspacePdfPreview(sourceFile: File) {
    val loader = remember(sourceFile) { PdfPreviewStateLoader(sourceFile) }
    val state by produceState<WorkspacePdfPreviewState?>(null, loader) { value = loader(this) }
    val pdf = state
    when {
        pdf == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        pdf.error != null -> PreviewMessage(pdf.error)
        else -> {
            val pages = remember(pdf.pageCount) { (0 until pdf.pageCount).toList() }
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    count = pages.size,
                    key = PdfPreviewItemKey({ "page:$it" }, pages),
                    contentType = PdfPreviewItemContentType(PdfPreviewItemKeyNull, pages)
                ) { index ->
                    with(PdfPreviewItemContent(pages, sourceFile)) { invoke(index) }
                }
            }
        }
    }
}
