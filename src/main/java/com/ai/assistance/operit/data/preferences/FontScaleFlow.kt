/*
 * Turns a stream of preference snapshots into a Float stream of the FONT_SCALE setting.
 */
package com.ai.assistance.operit.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// 字体缩放Flow
class FontScaleFlow(private val upstream: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Each collect starts its own upstream collection, so every snapshot produces exactly one
        // downstream emission.
        upstream.collect(FontScaleFlowCollector(collector))
    }
}
