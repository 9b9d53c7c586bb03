/*
 * Draws one row of a lazy list of publisher entry summaries. Compose passes the row's scope and
 * index, the summary at that index becomes a MarketAuthorEntryCard, and the card's click handler
 * calls viewModel.openEntryDetail with the entry and onNavigateToDetail. Change bits for scope and
 * index decide whether the row runs again or keeps its earlier output.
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
public class ItemsEntryContent public constructor(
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
        // dirty starts from the caller's change bits and then gains per-parameter bits: for scope,
        // 4 means changed and 2 means unchanged; for index, 32 and 16.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 146, meaning bit 1 is clear and bits
        // 2, 16 and 128 are set. With changed = 0 and neither parameter changed, dirty is 2 | 16 =
        // 18, and 18 and 147 is 18, so the row still runs.
        if (composer.shouldExecute((dirty and 147) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // This throws IndexOutOfBoundsException if index is outside items.
            val entry = items.get(index)
            composer.startReplaceGroup(-481442184)
            sourceInformation(composer, "CN(entry)*115@4781L56,113@4685L174:UnifiedMarketAuthorScreen.kt#8kletn")
            sourceInformationMarkerStart(composer, 123019893, "CC(remember):UnifiedMarketAuthorScreen.kt#9igjgp")
            // The click handler is rebuilt only when one of its captured values changes.
            val invalid = composer.changedInstance(viewModel) or composer.changedInstance(entry) or
                composer.changed(onNavigateToDetail)
            // All three checks above run every time because or does not short-circuit. The cached
            // lambda is replaced when any check reports a change or when the slot is still empty.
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
            // Nothing changed, so the row's earlier output is reused.
            composer.skipToGroupEnd()
        }
    }
}
