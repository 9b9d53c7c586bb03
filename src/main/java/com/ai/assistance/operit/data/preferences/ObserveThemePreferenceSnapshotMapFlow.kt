/*
 * Maps a Flow of Preferences into a Flow of ThemePreferenceSnapshot with no stored state. Each
 * upstream emission yields exactly one snapshot, built by
 * ObserveThemePreferenceSnapshotMapCollector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveThemePreferenceSnapshotMapFlow(
    private val flow: Flow<Preferences>,
    private val source: String,
    private val sourceId: String,
    private val manager: UserPreferencesManager,
    private val prefix: String,
) : Flow<ThemePreferenceSnapshot> {
    override suspend fun collect(collector: FlowCollector<ThemePreferenceSnapshot>) {
        // The flow is cold: the source is collected only when a caller collects this flow, and
        // each caller gets a fresh wrapping collector.
        flow.collect(
            ObserveThemePreferenceSnapshotMapCollector(
                unsafeFlow = collector,
                source = source,
                sourceId = sourceId,
                manager = manager,
                prefix = prefix,
            ),
        )
    }
}
