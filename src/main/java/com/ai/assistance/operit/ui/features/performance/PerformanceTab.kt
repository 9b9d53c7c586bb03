/*
 * The screen's three tabs, each holding the string resource ID used for its title.
 */
package com.ai.assistance.operit.ui.features.performance

import com.ai.assistance.operit.R

enum class PerformanceTab(
    val titleRes: Int
) {
    CPU(R.string.perf_tab_cpu),
    MEMORY(R.string.perf_tab_memory),
    NETWORK(R.string.perf_tab_network)
}
