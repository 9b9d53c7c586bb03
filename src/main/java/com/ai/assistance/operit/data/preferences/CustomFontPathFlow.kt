/*
 * Turns a stream of preference snapshots into a nullable String stream of the CUSTOM_FONT_PATH
 * setting.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class CustomFontPathFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each collect starts its own upstream collection, so every snapshot produces one
        // downstream emission.
        upstream.collect(CustomFontPathFlowCollector(collector))
    }
}
