/*
 * Wraps a downstream collector and forwards each upstream value as a ThemePreferenceSnapshot. Each
 * snapshot carries the fixed source and sourceId and the theme values the manager reads under the
 * prefix. ObserveThemePreferenceSnapshotMapFlow uses it as its mapping step.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveThemePreferenceSnapshotMapCollector<T>(
    private val unsafeFlow: FlowCollector<ThemePreferenceSnapshot>,
    private val source: String,
    private val sourceId: String,
    private val manager: UserPreferencesManager,
    private val prefix: String,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast assumes every upstream value is a Preferences, and any other type throws here.
        val preferences = value as Preferences
        unsafeFlow.emit(
            ThemePreferenceSnapshot(
                source = source,
                sourceId = sourceId,
                values =
                    manager.readThemePreferenceValues(
                        preferences = preferences,
                        prefix = prefix,
                    ),
            ),
        )
    }
}
