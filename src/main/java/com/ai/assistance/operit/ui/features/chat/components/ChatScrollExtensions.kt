/*
 * Scrolls a lazy list so the last item's bottom edge meets the viewport end minus trailing
 * padding: animateScrollToItem brings the item into layout, then animateScrollBy closes the
 * remaining pixel gap. The same logic is given for the local LazyListState and for Compose's own.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.gestures.animateScrollBy
import com.ai.assistance.operit.ui.features.chat.components.lazy.LazyListState

suspend fun LazyListState.animateScrollToEnd() {
    val lastIndex = layoutInfo.totalItemsCount - 1
    if (lastIndex >= 0) {
        // Ensure the item is close to the viewport first so its size is measured.
        animateScrollToItem(lastIndex)

        val info = layoutInfo
        val lastItemInfo = info.visibleItemsInfo.lastOrNull { it.index == lastIndex } ?: return

        val viewportEnd = info.viewportEndOffset - info.afterContentPadding
        val itemEnd = lastItemInfo.offset + lastItemInfo.size
        // A positive gap means the item ends below the viewport, e.g. itemEnd 1200 and viewportEnd
        // 1000 scroll forward 200px; a negative gap scrolls backward.
        val scrollOffset = (itemEnd - viewportEnd).toFloat()

        // A negative gap with no room to scroll back is skipped.
        if (scrollOffset < 0 && !canScrollBackward) {
            return
        }
        if (kotlin.math.abs(scrollOffset) <= 0.5f) {
            return
        }

        animateScrollBy(scrollOffset)
    }
}

suspend fun androidx.compose.foundation.lazy.LazyListState.animateScrollToEnd() {
    val lastIndex = layoutInfo.totalItemsCount - 1
    if (lastIndex >= 0) {
        animateScrollToItem(lastIndex)

        val info = layoutInfo
        val lastItemInfo = info.visibleItemsInfo.lastOrNull { it.index == lastIndex } ?: return

        val viewportEnd = info.viewportEndOffset - info.afterContentPadding
        val itemEnd = lastItemInfo.offset + lastItemInfo.size
        val scrollOffset = (itemEnd - viewportEnd).toFloat()

        if (scrollOffset < 0 && !canScrollBackward) {
            return
        }
        if (kotlin.math.abs(scrollOffset) <= 0.5f) {
            return
        }

        animateScrollBy(scrollOffset)
    }
}
