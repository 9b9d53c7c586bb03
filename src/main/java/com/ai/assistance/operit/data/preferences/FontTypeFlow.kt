/*
 * Turns a Preferences flow into font type strings, wrapping each caller's collector in
 * FontTypeCollector before collecting upstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FontTypeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(FontTypeCollector(collector))
    }
}
