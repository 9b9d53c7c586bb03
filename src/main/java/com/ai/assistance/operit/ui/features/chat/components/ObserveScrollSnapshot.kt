/*
 * Copies the centered message index from each snapshot. During a user scroll session, it keeps the
 * navigator chip shown while scrolling or dragging. Once both stop, it waits 1200 ms, then hides
 * the chip and ends the session.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun observeScrollSnapshot(
    snapshot: ChatScrollNavigatorSnapshot,
    scrollState: androidx.compose.foundation.ScrollState,
    currentMessageIndex: MutableState<Int>,
    userScrollSessionActive: MutableState<Boolean>,
    currentIsDragged: State<Boolean>,
    showNavigatorChip: MutableState<Boolean>
) {
    snapshot.centeredMessageIndex?.let { currentMessageIndex.value = it }

    if (!userScrollSessionActive.value) return

    val isScrolling = snapshot.isScrollInProgress || currentIsDragged.value
    if (isScrolling) {
        showNavigatorChip.value = true
        return
    }

    // 滚动停止，延迟 1.2 秒后退出滚动导航
    delay(1200)
    // The live state is read again because scrolling may resume during the delay, in which case
    // the chip and session stay.
    if (!scrollState.isScrollInProgress && !currentIsDragged.value) {
        showNavigatorChip.value = false
        userScrollSessionActive.value = false
    }
}
