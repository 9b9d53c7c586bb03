/*
 * Keeps two composable lambdas for the performance monitor screen, held in mutable fields so each
 * instance is reused: one fills a row slot and one renders a lazy list item.
 */
package com.ai.assistance.operit.ui.features.performance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object ComposableSingletonsPerformanceMonitorScreenKt {
    // Top bar actions: this screen contributes none.
    internal var `lambda$-1710783390`: @Composable RowScope.() -> Unit = {
    }

    /**
     * Shows the memory metric note in the theme's muted onSurfaceVariant color at labelSmall size,
     * so it reads as secondary text.
     */
    internal var `lambda$1674231422`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.perf_memory_metric_note),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
