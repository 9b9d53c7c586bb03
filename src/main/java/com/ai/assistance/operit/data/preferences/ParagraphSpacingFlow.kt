/*
 * A Flow of paragraph spacing values; every collect runs a fresh upstream collection through
 * ParagraphSpacingCollector, without removing repeated values.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ParagraphSpacingFlow(private val upstream: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(ParagraphSpacingCollector(collector))
    }
}
