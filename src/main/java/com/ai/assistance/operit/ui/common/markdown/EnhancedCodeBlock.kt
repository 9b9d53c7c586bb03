/*
 * Renders a fenced code block as a dark rounded card: a header row above a clipped window of code
 * lines that is scrolled by dragging. The header holds the language, an optional preview button
 * for Mermaid or HTML code, and a copy button. EnhancedCodeBlock owns the state shared with the
 * lines window: the wrap flag and the per-line height map. It also owns the flags for the copied
 * note and the fullscreen dialog. CodeLinesView turns line heights and measured sizes into scroll
 * limits and gives them, with its offset states, to the drag handler. It also passes the limits to
 * settleScrollOffsets each time they change.
 */
package com.ai.assistance.operit.ui.common.markdown

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The code lines in a window of at most [MAX_CODE_VIEW_HEIGHT]: dragged (and flung) on both axes
 * by [CanvasMonospaceDragGestureHandler] (vertically only while lines wrap), kept at the bottom
 * while it grows unless the user scrolled away from it. The content height comes from the
 * per-line heights the lines report.
 */
@Composable
private fun CodeLinesView(
    autoWrapEnabled: MutableState<Boolean>,
    codeLines: List<String>,
    codeLineHeightsPx: SnapshotStateMap<Int, Int>,
    language: String
) {
    val density = LocalDensity.current
    val hostView = LocalView.current
    val touchSlop = LocalViewConfiguration.current.touchSlop
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    // The two animatables and the decay spec are remembered, so every rebuilt drag handler gets
    // the same instances. A fling started under one handler can therefore still be reached after
    // the limits change.
    val verticalFlingAnim = remember { Animatable(0f) }
    val horizontalFlingAnim = remember { Animatable(0f) }
    val flingDecay = remember { exponentialDecay<Float>() }
    // The offsets are in pixels, where 0 means top or left edge. The inner Box draws itself
    // shifted by their negatives.
    val verticalOffsetPx = remember { mutableStateOf(0f) }
    val horizontalOffsetPx = remember { mutableStateOf(0f) }
    val isHandlingTouch = remember { mutableStateOf(false) }
    // In the gesture file, updateOffsets rewrites autoScrollEnabled only while this flag is false.
    // As a result, moves made by code do not switch following the bottom on or off.
    val isProgrammaticScroll = remember { mutableStateOf(false) }
    val autoScrollEnabled = remember { mutableStateOf(true) }
    val viewportSize = remember { mutableStateOf(IntSize.Zero) }
    val contentWidthPx = remember { mutableStateOf(0) }
    // While lines wrap, the horizontal limit below is forced to 0, so only vertical scrolling is
    // possible.
    val verticalOnlyScroll = autoWrapEnabled.value
    // Lines that have not reported a height yet count as 0. The sum gets a 4 dp gap between
    // neighbouring lines plus 8 dp and 12 dp. Example: three lines of 40 px at density 2 give 120
    // + (8 + 8 + 12) dp, that is 120 + 56 = 176 px. One line gets no gap.
    val contentHeightPx =
        codeLines.indices.sumOf { codeLineHeightsPx[it] ?: 0 } +
            with(density) { (4.dp * (codeLines.size - 1).coerceAtLeast(0) + 8.dp + 12.dp).roundToPx() }
    // The viewport is at most MAX_CODE_VIEW_HEIGHT tall. With 176 px of content in a 640 px
    // viewport the limit is 0, so there is nothing to scroll. Before the first measurement the
    // viewport size is zero, so the limit equals the whole content height.
    val maxVerticalOffsetPx = (contentHeightPx - viewportSize.value.height).coerceAtLeast(0).toFloat()
    // The content width comes from the unbounded inner Box. For example, content 900 px wide in a
    // 600 px viewport allows 300 px of sideways scroll.
    val maxHorizontalOffsetPx =
        if (verticalOnlyScroll) 0f else (contentWidthPx.value - viewportSize.value.width).coerceAtLeast(0).toFloat()
    // These State objects always hold the latest limits when read. The handler gets them alongside
    // the plain values that were captured when it was built.
    val currentMaxVerticalOffsetPx = rememberUpdatedState(maxVerticalOffsetPx)
    val currentMaxHorizontalOffsetPx = rememberUpdatedState(maxHorizontalOffsetPx)
    // The handler is rebuilt whenever a limit, the wrap mode, the slop or the host view changes,
    // so its captured plain limits match the current layout. The scope, focus requester,
    // animatables and offset states passed to it are the same remembered instances every time.
    val dragHandler = remember(maxHorizontalOffsetPx, maxVerticalOffsetPx, verticalOnlyScroll, touchSlop, hostView) {
        CanvasMonospaceDragGestureHandler(
            maxHorizontalOffsetPx, maxVerticalOffsetPx, verticalOnlyScroll, touchSlop, scope, hostView,
            focusRequester, verticalFlingAnim, horizontalFlingAnim, verticalOffsetPx, horizontalOffsetPx,
            isHandlingTouch, isProgrammaticScroll, autoScrollEnabled, verticalOffsetPx,
            currentMaxVerticalOffsetPx, flingDecay, horizontalOffsetPx, currentMaxHorizontalOffsetPx
        )
    }
    // A change in either limit or in wrap mode cancels the previous run and starts
    // settleScrollOffsets again with the new values. This happens, for example, when new lines
    // raise the vertical limit.
    LaunchedEffect(maxVerticalOffsetPx, maxHorizontalOffsetPx, verticalOnlyScroll) {
        settleScrollOffsets(
            verticalFlingAnim, maxVerticalOffsetPx, verticalOnlyScroll, maxHorizontalOffsetPx,
            autoScrollEnabled, isProgrammaticScroll, verticalOffsetPx, horizontalOffsetPx
        )
    }
    // The effect is keyed on Unit, so it is set up once for the view's life. The result of
    // CanvasMonospaceTouchDisposable is what runs when the view leaves composition.
    DisposableEffect(Unit) { CanvasMonospaceTouchDisposable(isHandlingTouch) }
    // onSizeChanged records the clipped viewport size that the limits above subtract.
    // focusRequester comes before focusable so that focus requests reach this node. pointerInput
    // restarts its gesture coroutine when a limit or the handler changes.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = MAX_CODE_VIEW_HEIGHT)
            .clipToBounds()
            .onSizeChanged { viewportSize.value = it }
            .focusRequester(focusRequester)
            .focusable()
            .pointerInput(maxHorizontalOffsetPx, maxVerticalOffsetPx, dragHandler)
    ) {
        // The unbounded wrapContentSize lets the content measure wider and taller than the
        // viewport. onSizeChanged sits before the padding, so the reported width includes the 12
        // dp start padding. The offset lambda runs at placement, and offsets are rounded, so 100.6
        // px draws 101 px up.
        Box(
            modifier = Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .onSizeChanged { contentWidthPx.value = it.width }
                .offset { IntOffset(-horizontalOffsetPx.value.roundToInt(), -verticalOffsetPx.value.roundToInt()) }
                .padding(start = 12.dp, bottom = 12.dp)
        ) {
            CompositionLocalProvider(LocalContentColor provides Color(0xFFD4D4D4)) {
                // The content is built by EnhancedCodeBlockContent and invoked immediately. It
                // gets the same height map that the sum above reads and an empty map as its last
                // argument.
                EnhancedCodeBlockContent(autoWrapEnabled, codeLines, codeLineHeightsPx, language, emptyMap())()
            }
        }
    }
}

/**
 * The window never grows taller than this; any content beyond it is reached by scrolling.
 */
private val MAX_CODE_VIEW_HEIGHT = 320.dp

/**
 * A fenced code block of the markdown: its language, a copy button (with a short "copied" note)
 * and, for Mermaid and HTML code, a fullscreen preview. Lines keep their width; the view scrolls
 * by dragging.
 */
@Composable
fun EnhancedCodeBlock(code: String, language: String = "", modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val autoWrapEnabled = remember { mutableStateOf(false) }
    val showCopiedToast = remember { mutableStateOf(false) }
    val showFullscreenPreview = remember { mutableStateOf(false) }
    val fullscreenPreviewType = remember { mutableStateOf<CodeBlockPreviewType?>(null) }
    // Maps a line index to that line's pixel height. It is not keyed on code, so old entries can
    // outlive a code change. CodeLinesView only sums indices of the current lines.
    val codeLineHeightsPx = remember { mutableStateMapOf<Int, Int>() }
    val copyFeedback = remember { EnhancedCodeBlockCopyFeedback(showCopiedToast) }
    // The code is split on '\n' only: a trailing newline yields a last empty line, empty code
    // yields one empty line, and '\r' stays in the text.
    val codeLines = remember(code) { code.split('\n') }
    // The match ignores case, so "HTML", "htm" and "Mermaid" all qualify. Any other language,
    // including the empty one, gets no preview button.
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
            // The click stores the preview type before raising the dialog flag, so the dialog
            // content finds the type already set.
            if (previewType != null) {
                IconButton(
                    onClick = {
                        fullscreenPreviewType.value = previewType
                        showFullscreenPreview.value = true
                    },
                    content = `ComposableSingletons$EnhancedCodeBlockKt`.lambda_1
                )
            }
            // The whole code is copied, labelled with the language, or with "code" when no
            // language is given. The feedback runs in the composable's scope and is cancelled if
            // the block leaves composition.
            IconButton(
                onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(language.ifEmpty { "code" }, code))
                    scope.launch { copyFeedback() }
                },
                content = `ComposableSingletons$EnhancedCodeBlockKt`.lambda_2
            )
        }
        // This Box stacks the copied note over the top-right corner of the lines window.
        Box(modifier = Modifier.fillMaxWidth()) {
            CodeLinesView(autoWrapEnabled, codeLines, codeLineHeightsPx, language)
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
    // The dialog sits outside the Column and ignores the platform's default width. It is dismissed
    // through EnhancedCodeBlockCloseAction, which is given the show flag.
    if (showFullscreenPreview.value) {
        Dialog(
            onDismissRequest = EnhancedCodeBlockCloseAction(showFullscreenPreview),
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            EnhancedCodeBlockFullscreenContent(code, fullscreenPreviewType, showFullscreenPreview)()
        }
    }
}
