/*
 * Wraps a preferences flow so that each collection passes every Preferences snapshot through an
 * AllCategoriesMapFlowCollector, which emits the ordered category list.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that transforms preferences to list of all categories.
 */
internal class AllCategoriesMapFlow(
    private val upstream: Flow<Preferences>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(AllCategoriesMapFlowCollector(collector))
    }
}
