/*
 * Draws one browsing-history row: a tinted circular badge with a history icon on the left, then a
 * column with the entry's title, its URL and the visit time formatted by the supplied DateFormat.
 * The entry and the formatter are fixed when the object is built. Calling the object as a function
 * emits the row, so it must be called from inside a composition.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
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

import java.text.DateFormat
import java.util.Date

internal class WebSessionHistoryEntryContent(
    private val entry: WebSessionHistoryEntry,
    private val format: DateFormat
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40dp circle with 10dp padding around the icon leaves the glyph a 20dp area (40 -
            // 2*10); alpha 0.72 mutes the container colour.
            Surface(
                modifier = Modifier.size(40.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.72f)
            ) {
                // A null contentDescription makes the icon decorative, so accessibility services
                // skip it and the title text carries the meaning.
                Icon(
                    imageVector = Icons.Default.History,
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp)
                )
            }
            // Weight 1f gives the column all the width left after the 40dp badge and 14dp gap, so
            // long titles and URLs are cut to one ellipsized line instead of widening the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = entry.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = entry.url,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // visitedAt goes through Date's epoch-millisecond constructor, so it must hold
                // milliseconds; with no maxLines, a long formatted date can wrap.
                Text(
                    text = format.format(Date(entry.visitedAt)),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
