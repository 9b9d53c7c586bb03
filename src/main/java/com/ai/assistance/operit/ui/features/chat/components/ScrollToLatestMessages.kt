/*
 * Scrolls to the bottom with animation, first requesting the latest messages when newer display
 * history exists.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.runtime.State

internal suspend fun scrollToLatestMessages(
    scrollState: androidx.compose.foundation.ScrollState,
    currentHasNewerDisplayHistory: State<Boolean>,
    currentOnRequestLatestMessages: State<(() -> Unit)?>
) {
    if (currentHasNewerDisplayHistory.value) {
        currentOnRequestLatestMessages.value?.invoke()
    }
    // maxValue is read when this line runs, which may be before any requested messages are added.
    scrollState.animateScrollTo(scrollState.maxValue)
}
