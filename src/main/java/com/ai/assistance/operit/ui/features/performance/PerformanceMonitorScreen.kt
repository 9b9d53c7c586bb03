/*
 * Shows the app's newest performance sample and a live chart for one of three tabs (CPU, memory,
 * network), all read from the shared history of PerformanceMonitorManager. The manager is started
 * while the screen is in composition, and each new history list redraws both the header and the
 * chart. The selected tab decides the header text and which fields of each sample the chart plots.
 */
package com.ai.assistance.operit.ui.features.performance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.performance.PerformanceMonitorManager
import java.util.Locale

/** Live charts of this app's CPU, memory and network use; sampling stops when the screen closes. */
@Composable
fun PerformanceMonitorScreen() {
    val context = LocalContext.current
    // Keyed on Unit, so start runs once when the screen enters composition and not on
    // recomposition; the value the block returns is the dispose handler Compose runs when the
    // screen leaves.
    DisposableEffect(Unit) {
        PerformanceMonitorManager.start(context)
        PerformanceMonitorScreenOnDispose()
    }
    // Each history list the manager emits recomposes the screen, so the header and the chart
    // follow the samples as they arrive.
    val history by PerformanceMonitorManager.history.collectAsState()
    var tab by remember { mutableStateOf(PerformanceTab.CPU) }
    val primary = MaterialTheme.colorScheme.primary
    val secondary = MaterialTheme.colorScheme.tertiary
    Column(Modifier.fillMaxSize()) {
        // The selected index is the enum ordinal, so the order of the PerformanceTab entries must
        // match the order in which the tabs are drawn below.
        TabRow(selectedTabIndex = tab.ordinal) {
            PerformanceTab.entries.forEach { t ->
                Tab(selected = tab == t, onClick = { tab = t }, text = { Text(stringResource(t.titleRes)) })
            }
        }
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                // Before the first sample the history is empty, lastOrNull gives null, and every
                // figure falls back to 0.0, so the header reads e.g. "CPU 0.0 %".
                val last = history.lastOrNull()
                Text(
                    when (tab) {
                        PerformanceTab.CPU -> "CPU " + format(last?.cpuPercent ?: 0.0) + " %"
                        PerformanceTab.MEMORY -> "Java heap " + format(last?.javaHeapUsedMb ?: 0.0) + " / " + format(last?.javaHeapMaxMb ?: 0.0) + " MB"
                        PerformanceTab.NETWORK -> "↓ " + format(last?.rxKbPerSec ?: 0.0) + " KB/s  ↑ " + format(last?.txKbPerSec ?: 0.0) + " KB/s"
                    },
                    style = MaterialTheme.typography.titleMedium
                )
            }
            item {
                when (tab) {
                    // CPU is the only chart given a fixed top of 100.0, which matches a
                    // percentage; the memory and network charts get no fixedMax.
                    PerformanceTab.CPU -> PerformanceLiveChart(
                        history, listOf(PerformanceChartSeries("CPU %", primary) { it.cpuPercent }),
                        { format(it) + "%" }, Modifier.fillMaxWidth(), fixedMax = 100.0
                    )
                    PerformanceTab.MEMORY -> PerformanceLiveChart(
                        history,
                        listOf(
                            PerformanceChartSeries("Java heap MB", primary) { it.javaHeapUsedMb },
                            PerformanceChartSeries("Native heap MB", secondary) { it.nativeHeapMb }
                        ),
                        { format(it) }, Modifier.fillMaxWidth()
                    )
                    // The upload line uses a fixed colour rather than a theme colour, so it stays
                    // apart from the download line drawn in primary.
                    PerformanceTab.NETWORK -> PerformanceLiveChart(
                        history,
                        listOf(
                            PerformanceChartSeries("↓ KB/s", primary) { it.rxKbPerSec },
                            PerformanceChartSeries("↑ KB/s", Color(0xFFEF6C00)) { it.txKbPerSec }
                        ),
                        { format(it) }, Modifier.fillMaxWidth()
                    )
                }
            }
            // Only on the memory tab, one more item is added with the content
            // ComposableSingletonsPerformanceMonitorScreenKt.`lambda$1674231422`.
            if (tab == PerformanceTab.MEMORY) item(content = ComposableSingletonsPerformanceMonitorScreenKt.`lambda$1674231422`)
        }
    }
}

/**
 * Always one decimal with a dot separator, whatever the device locale: 12.345 becomes "12.3" and
 * 0.0 becomes "0.0".
 */
private fun format(value: Double) = String.format(Locale.US, "%.1f", value)
