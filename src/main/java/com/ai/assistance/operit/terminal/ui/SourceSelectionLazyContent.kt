/*
 * Builds the body of a lazy list for choosing a source, with one SourceSelectionItem row per
 * configured source. Every row gets the same selected-id state, delete callback and context.
 */
package com.ai.assistance.operit.terminal.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.terminal.data.SourceConfig

/**
 * Because it implements Function1<LazyListScope, Unit>, an instance can be passed directly as a
 * lazy list's content lambda.
 */
internal class SourceSelectionLazyContent(
    private val config: SourceConfig,
    private val selectedId: MutableState<String>,
    private val onDeleteCustomSource: (String) -> Unit,
    private val context: Context
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // If the source list is empty, no rows are emitted.
        val sources = this.config.sources
        // A null key means rows are identified by position, so deleting a custom source shifts the
        // identity of the rows after it.
        LazyColumn.items(
            count = sources.size,
            key = null,
            contentType = { null }
        ) { index ->
            // One selectable row per configured source
            SourceSelectionItem(
                source = sources[index],
                selectedId = this@SourceSelectionLazyContent.selectedId,
                onDeleteCustomSource = this@SourceSelectionLazyContent.onDeleteCustomSource,
                context = this@SourceSelectionLazyContent.context
            )
        }
    }
}
