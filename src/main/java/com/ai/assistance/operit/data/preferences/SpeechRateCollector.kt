/*
 * Reads the TTS speech rate from each Preferences snapshot and emits it downstream, using 1.0f
 * when no rate is stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SpeechRateCollector(
    private val downstream: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SpeechServicesPreferences.TTS_SPEECH_RATE] ?: 1.0f)
    }
}
