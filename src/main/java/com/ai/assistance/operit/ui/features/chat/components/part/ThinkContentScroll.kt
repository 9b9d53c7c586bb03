package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

internal suspend fun scrollThinkContentToBottom(
    shouldComposeThinkBody: Boolean,
    scrollState: ScrollState,
    autoScrollEnabled: MutableState<Boolean>,
    isProgrammaticScroll: MutableState<Boolean>
) {
    // Does nothing when the body isn't composed or auto-scroll is off; the programmatic flag stays
    // unchanged.
    if (!shouldComposeThinkBody || !autoScrollEnabled.value) {
        return
    }
    // Marks the scroll as programmatic until it has finished or failed
    isProgrammaticScroll.value = true
    try {
        // Wait for the next frame before scrolling to the end
        withFrameNanos { }
        // Read maxValue only after that frame, so it includes content laid out during it.
        scrollState.scrollTo(scrollState.maxValue)
    } finally {
        isProgrammaticScroll.value = false
    }
}
