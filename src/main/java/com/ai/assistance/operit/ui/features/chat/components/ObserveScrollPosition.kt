/*
 * Compares currentIndex with the index saved in lastPosition to tell scroll direction, and updates
 * lastPosition on every call. While a scroll is in progress, a lower index turns auto scroll to
 * bottom off. Reaching maxValue with no newer history turns it back on. Each callback fires only
 * when the flag would actually change.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref

internal suspend fun observeScrollPosition(
    currentIndex: Int,
    scrollState: androidx.compose.foundation.ScrollState,
    lastPosition: Ref.IntRef,
    currentAutoScrollToBottom: State<Boolean>,
    currentOnAutoScrollToBottomChange: State<((Boolean) -> Unit)?>,
    currentHasNewerDisplayHistory: State<Boolean>
) {
    if (scrollState.isScrollInProgress) {
        if (currentIndex < lastPosition.element) {
            // 用户向上滚动时取消自动到底。
            if (currentAutoScrollToBottom.value) {
                currentOnAutoScrollToBottomChange.value?.invoke(false)
            }
        } else {
            // 最底部且无更新消息时恢复自动到底。
            if (scrollState.value >= scrollState.maxValue &&
                !currentHasNewerDisplayHistory.value &&
                !currentAutoScrollToBottom.value
            ) {
                currentOnAutoScrollToBottomChange.value?.invoke(true)
            }
        }
    }

    // Saved even when no scroll is in progress, so the next comparison starts from the latest
    // index.
    lastPosition.element = currentIndex
}
