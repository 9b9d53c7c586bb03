/*
 * Renders one history-list row as a clickable card that opens the entry's URL and shows the entry
 * with the shared date format.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionHistoryEntry
import java.text.DateFormat

// Item content of the history list: one clickable card per history entry.
internal class WebSessionHistoryItem(
    private val items: List<WebSessionHistoryEntry>,
    private val onOpenHistoryUrl: (String) -> Unit,
    private val dateFormat: DateFormat,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        // Keyed on the callback and the entry, so the click lambda survives recomposition until
        // either changes.
        val onClick =
            remember(onOpenHistoryUrl, item) {
                { onOpenHistoryUrl(item.url) }
            }

        WebSessionItemCard(
            onClick = onClick,
            content = { WebSessionHistoryItemContent(item, dateFormat) },
        )
    }
}
