/*
 * Adapts handleTableLinkTap into a pointer-input handler, passing on the table layout, the cell
 * paddings and the shared scroll offset, and running it once per gesture through awaitEachGesture.
 * The offset stays a MutableState so each tap reads the current scroll position.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class LinkTapPointerHandler(
    private val onLinkClick: ((String) -> Unit)?,
    private val touchSlop: Float,
    private val renderLayout: TableRenderLayout,
    private val cellHorizontalPaddingPx: Float,
    private val cellVerticalPaddingPx: Float,
    private val scrollOffsetPx: MutableState<Float>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Without a click callback no gesture loop starts, so link taps do nothing here.
        val onLinkClick = onLinkClick ?: return
        awaitEachGesture {
            handleTableLinkTap(
                touchSlop = touchSlop,
                renderLayout = renderLayout,
                cellHorizontalPaddingPx = cellHorizontalPaddingPx,
                cellVerticalPaddingPx = cellVerticalPaddingPx,
                scrollOffsetPx = scrollOffsetPx,
                onLinkClick = onLinkClick,
            )
        }
    }
}
