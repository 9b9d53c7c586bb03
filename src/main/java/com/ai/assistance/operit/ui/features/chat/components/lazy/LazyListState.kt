package com.ai.assistance.operit.ui.features.chat.components.lazy

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.lazy.LazyListLayoutInfo

/**
 * The chat list's own list state: scrolls through the foundation [state] it wraps, so the chat's
 * scroll helpers (e.g. animateScrollToEnd) work on it as on the foundation state.
 */
class LazyListState(val state: androidx.compose.foundation.lazy.LazyListState) : ScrollableState by state {
    val layoutInfo: LazyListLayoutInfo get() = state.layoutInfo

    suspend fun animateScrollToItem(index: Int, scrollOffset: Int = 0) = state.animateScrollToItem(index, scrollOffset)
}
