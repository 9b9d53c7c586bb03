package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.ai.assistance.operit.data.model.CustomEmoji

// Maps a grid index to the span of the emoji at that position.
class EmojiItemSpan(
    private val span: (LazyGridItemSpanScope, CustomEmoji) -> GridItemSpan,
    private val items: List<CustomEmoji>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope goes through unchanged so the span lambda can read grid sizes such as maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
