/*
 * Adapts a Preferences flow into a flow of STT service types. Each collect call subscribes to the
 * source with its own SttServiceTypeCollector, so the stored value is parsed again for every
 * snapshot and for every collector.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.ai.assistance.operit.api.speech.SpeechServiceFactory

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Transforms raw preferences into the configured STT service type.
 */
class SttServiceTypeFlow(
    private val sourceFlow: Flow<Preferences>
) : Flow<SpeechServiceFactory.SpeechServiceType> {
    override suspend fun collect(collector: FlowCollector<SpeechServiceFactory.SpeechServiceType>) {
        sourceFlow.collect(SttServiceTypeCollector(collector))
    }
}
