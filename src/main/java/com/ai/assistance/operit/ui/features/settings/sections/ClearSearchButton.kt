/*
 * Composable callable that shows a small close button only while the query read through
 * readSearchQuery is non-empty. Tapping the button runs a ClearSearchAction built on the same
 * query state.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Suppress("FunctionName")
internal class ClearSearchButton(
    private val searchQuery: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // When the query is empty nothing is emitted, so the button takes no space in the row.
        if (readSearchQuery(searchQuery).isNotEmpty()) {
            // The click handler is remembered without keys, so one ClearSearchAction is reused
            // across recompositions and keeps the searchQuery captured on first composition.
            IconButton(
                onClick = remember { ClearSearchAction(searchQuery = searchQuery) },
                modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(id = R.string.clear_search),
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
