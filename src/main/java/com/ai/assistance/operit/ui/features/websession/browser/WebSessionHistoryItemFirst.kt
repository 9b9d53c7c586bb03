/*
 * Renders one session-history row in a lazy list. It casts the element at the given index to a
 * session-history item, remembers a click action for it and places its content in a card that is
 * marked selected when the item is the current one.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionSessionHistoryItem

internal class WebSessionHistoryItemFirst(
    private val items: List<Any?>,
    private val onSelectSessionHistory: (WebSessionSessionHistoryItem) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An element of any other type at this index throws ClassCastException.
        val item = items[index] as WebSessionSessionHistoryItem
        val current = item.isCurrent
        // Keyed on both the callback and the item, so recompositions reuse the action and it is
        // rebuilt only when either one changes.
        val onClick = remember(onSelectSessionHistory, item) {
            WebSessionHistorySelectAction(onSelectSessionHistory, item)
        }
        WebSessionItemCard(
            onClick = onClick,
            isSelected = current,
            content = { WebSessionHistoryItemContent(item).invoke() }
        )
    }
}
