/*
 * Collecting this flow collects the source Preferences flow through a new SpeechRateCollector, so
 * each snapshot yields one rate value and nothing is cached between collections.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps preferences to the stored TTS speech rate.
 */
class SpeechRateFlow(
    private val sourceFlow: Flow<Preferences>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        sourceFlow.collect(SpeechRateCollector(collector))
    }
}
