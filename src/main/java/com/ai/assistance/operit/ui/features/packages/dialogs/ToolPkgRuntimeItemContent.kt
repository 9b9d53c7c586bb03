/*
 * Acts as the content lambda of a lazy list: for each index it looks up the matching log entry and
 * draws it with RuntimeLogEntryCard, passing the same time formatter for every row.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.core.tools.packTool.ToolPkgRuntimeMonitor
import java.text.SimpleDateFormat

class ToolPkgRuntimeItemContent(
    private val items: List<ToolPkgRuntimeMonitor.LogEntry>,
    private val timeFormatter: SimpleDateFormat
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the items list throws, so the list's item count must match items.
        val entry = scope.run { items[index] }
        RuntimeLogEntryCard(entry = entry, timeFormatter = timeFormatter)
    }
}
