/*
 * Exposes the stored SAF bookmarks as a flow of lists. Every preferences snapshot from the
 * upstream flow is routed through a SafBookmarksMapCollector for decoding.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SafBookmarksMapFlow(
    private val unsafeTransformInlined: Flow<Preferences>,
    private val apiPreferences: ApiPreferences,
) : Flow<List<ApiPreferences.SafBookmark>> {
    override suspend fun collect(collector: FlowCollector<List<ApiPreferences.SafBookmark>>) {
        // Suspends for as long as the upstream collection runs.
        unsafeTransformInlined.collect(
            SafBookmarksMapCollector(
                collector,
                apiPreferences,
            ),
        )
    }
}
