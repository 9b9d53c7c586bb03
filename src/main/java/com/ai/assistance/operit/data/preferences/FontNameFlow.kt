/*
 * Turns a stream of preference snapshots into a String stream of the SYSTEM_FONT_NAME setting.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// 字体名称Flow
class FontNameFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect starts its own upstream collection, so every snapshot produces exactly one
        // downstream emission.
        upstream.collect(FontNameFlowCollector(collector))
    }
}
