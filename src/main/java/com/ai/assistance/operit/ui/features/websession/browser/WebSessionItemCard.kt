/*
 * Provides the building blocks of the browser sheets' rows: a rounded card surface that takes the
 * click and tints itself when selected, the content of a global history row, the two-line content
 * of a back/forward step, and a click action bound to one step. The card supplies only shape,
 * colour and spacing. Callers put one of the content pieces inside it and pass an action such as
 * WebSessionHistorySelectAction as its onClick.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionHistoryEntry
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionSessionHistoryItem
import java.text.DateFormat

/** A clickable card of the browser's sheets; the selected one (e.g. the current page) is tinted. */
@Composable
internal fun WebSessionItemCard(
    onClick: () -> Unit,
    isSelected: Boolean = false,
    content: @Composable () -> Unit
) {
    // Passing onClick to Surface makes the whole card the touch target. The padding comes first in
    // the modifier chain, so it sits outside the surface as spacing between cards rather than as
    // clickable area.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceContainerLow,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        content = content
    )
}

/** A page of the global history: the area's history row. */
@Composable
internal fun WebSessionHistoryItemContent(item: WebSessionHistoryEntry, dateFormat: DateFormat) {
    // Delegates straight to WebSessionHistoryEntryContent, invoking the instance it builds for
    // this entry and formatter.
    WebSessionHistoryEntryContent(item, dateFormat)()
}

/** A step of the tab's back/forward list: title and URL, bold for the current page. */
internal class WebSessionHistoryItemContent(private val item: WebSessionSessionHistoryItem) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // A title that is empty or only whitespace falls back to the URL, so such a row
                // shows the URL on both lines. Both lines are cut to one line with an ellipsis.
                Text(
                    item.title.ifBlank { item.url },
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = if (item.isCurrent) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    item.url,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** Selecting a step of the tab's history hands that item to the callback. */
internal class WebSessionHistorySelectAction(
    private val onSelectSessionHistory: (WebSessionSessionHistoryItem) -> Unit,
    private val item: WebSessionSessionHistoryItem
) : () -> Unit {
    /**
     * Because the class implements the function type, an instance can be passed wherever a () ->
     * Unit click handler is expected, carrying its item with it.
     */
    override fun invoke() {
        onSelectSessionHistory(item)
    }
}
