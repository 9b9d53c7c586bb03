/*
 * Each call emits one row of a lazy list of publisher entry summaries: the summary at the given
 * index becomes a MarketAuthorEntryCard. Tapping the card calls viewModel.openEntryDetail with
 * that entry and onNavigateToDetail. The handler is cached in the composer, and change bits for
 * scope and index choose between running the row and skipping it.
 */
@file:OptIn(androidx.compose.runtime.InternalComposeApi::class)

package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ai.assistance.operit.data.api.MarketV2Entry
import com.ai.assistance.operit.data.api.MarketV2PublisherEntrySummary
import com.ai.assistance.operit.ui.features.packages.screens.market.viewmodel.UnifiedMarketAuthorViewModel

// Item content of the author's entry list: one card per entry.
public class ItemsEntryContentAlt public constructor(
    private val items: List<MarketV2PublisherEntrySummary>,
    private val viewModel: UnifiedMarketAuthorViewModel,
    private val onNavigateToDetail: Function1<MarketV2Entry, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    public override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Each parameter adds its own bits to the caller's: scope adds 4 if it changed and 2 if
        // not, and index adds 32 or 16 in the same way.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The mask 147 covers bits 1, 2, 16 and 128, and the body is skipped only when the result
        // is 146. For example, changed = 128 with both parameters unchanged gives dirty = 146, so
        // the row is skipped.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // An index past the end of items throws here.
            val entry = items.get(index)
            // This group must be closed by the endReplaceGroup below on every path through the
            // body.
            composer.startReplaceGroup(218660641)
            sourceInformation(composer, "CN(entry)*127@5300L56,125@5204L174:UnifiedMarketAuthorScreen.kt#8kletn")
            sourceInformationMarkerStart(composer, 1115435180, "CC(remember):UnifiedMarketAuthorScreen.kt#9igjgp")
            // The click handler is rebuilt only when one of its captured values changes.
            val invalid = composer.changedInstance(viewModel) or composer.changedInstance(entry) or
                composer.changed(onNavigateToDetail)
            // The slot is read after the change checks, so a stale lambda that captured an old
            // entry, viewModel or callback is replaced rather than reused.
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = { viewModel.openEntryDetail(entry, onNavigateToDetail) }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            MarketAuthorEntryCard(entry, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the previously composed card in place.
            composer.skipToGroupEnd()
        }
    }
}
