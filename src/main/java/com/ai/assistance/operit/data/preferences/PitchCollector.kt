/*
 * Turns each Preferences snapshot into the stored TTS pitch and forwards it, emitting 1.0f when no
 * pitch is stored.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PitchCollector(
    private val downstream: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SpeechServicesPreferences.TTS_PITCH] ?: 1.0f)
    }
}
