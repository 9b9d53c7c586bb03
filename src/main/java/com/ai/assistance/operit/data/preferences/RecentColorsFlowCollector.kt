/*
 * Decodes the comma-separated recent colors preference into a list of Ints for the wrapped
 * collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class RecentColorsFlowCollector(private val downstream: FlowCollector<List<Int>>) :
        FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val recentColorsString = value[UserPreferencesManager.RECENT_COLORS] ?: ""
        val colors =
                if (recentColorsString.isBlank()) {
                    emptyList()
                } else {
                    // Unparsable pieces are dropped and not trimmed, so "12,abc,-5" gives [12, -5]
                    // and "1, 2" gives [1].
                    recentColorsString.split(",").mapNotNull { it.toIntOrNull() }
                }
        downstream.emit(colors)
    }
}
