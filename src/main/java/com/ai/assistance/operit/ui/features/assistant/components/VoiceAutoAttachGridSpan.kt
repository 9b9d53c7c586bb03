package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.ai.assistance.operit.data.preferences.WakeWordPreferences.VoiceAutoAttachItem

/** Maps a grid index to the span of the item at that index. */
internal class VoiceAutoAttachGridSpan(
        private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
        private val items: List<VoiceAutoAttachItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Scope passes through unchanged so span can size against the line, such as maxLineSpan; index
     * must lie within items.
     */
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
            span(scope, items[index])
}
