/*
 * Shows a sheet with a header row (icon, title and clear button) above one lazy list of two
 * sections: the current tab's back/forward steps, present only when that list is non-empty, and
 * the global visited pages, whose section title is always shown. The rows do not act on their own.
 * Lambdas kept stable per callbacks object turn a tapped step into its index for
 * onSelectSessionHistory and a tapped page's URL into onOpenUrl. The clear button calls
 * onClearHistory.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionBrowserHost
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionHistoryEntry
import com.ai.assistance.operit.core.tools.defaultTool.websession.browser.WebSessionSessionHistoryItem
import java.text.DateFormat

/**
 * The browser's history sheet: the current tab's back/forward list (select a step to go there)
 * and the visited pages (open one again), with clearing the history. Actions go to the host's
 * callbacks.
 */
@Composable
fun WebSessionHistorySheet(
    sessionHistory: List<WebSessionSessionHistoryItem>,
    history: List<WebSessionHistoryEntry>,
    callbacks: WebSessionBrowserHost.Callbacks
) {
    // Built once per composition, so every page row shares one formatter with short date and short
    // time styles. A locale change while the sheet stays shown does not rebuild it.
    val dateFormat = remember { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT) }
    // Keyed on callbacks, so the same lambda instance survives recomposition while the host object
    // stays the same. The host receives only the step's index, not the whole item.
    val onSelect: (WebSessionSessionHistoryItem) -> Unit = remember(callbacks) { { callbacks.onSelectSessionHistory(it.index) } }
    val onOpen: (String) -> Unit = remember(callbacks) { { callbacks.onOpenUrl(it) } }
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            BoxHistoryIcon()
            Text(
                stringResource(R.string.web_session_history_title),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f).padding(start = 8.dp)
            )
            // Enabled only when the global page list has entries; a non-empty tab history with an
            // empty page list still leaves it disabled.
            TextButton(onClick = { callbacks.onClearHistory() }, enabled = history.isNotEmpty()) {
                Text(stringResource(R.string.web_session_history_clear))
            }
        }
        LazyColumn {
            if (sessionHistory.isNotEmpty()) {
                item { SectionTitle(stringResource(R.string.web_session_history_tab)) }
                // Rows are addressed by position only, with no keys, and the factory receives the
                // whole list together with the lazy item scope and the index each time.
                items(sessionHistory.size) { index -> WebSessionHistoryItemFirst(sessionHistory, onSelect)(this, index) }
            }
            item { SectionTitle(stringResource(R.string.web_session_history_pages)) }
            items(history.size) { index -> WebSessionHistoryItem(history, onOpen, dateFormat)(this, index) }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
