package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RecentColorsCollector(private val downstream: FlowCollector<List<Int>>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as "", so an empty list is emitted.
        val raw = value[UserPreferencesManager.RECENT_COLORS].orEmpty()
        // Stored as a comma-separated list; entries that are not integers are skipped
        val colors = if (raw.isBlank()) emptyList() else raw.split(",").mapNotNull { it.toIntOrNull() }
        downstream.emit(colors)
    }
}
