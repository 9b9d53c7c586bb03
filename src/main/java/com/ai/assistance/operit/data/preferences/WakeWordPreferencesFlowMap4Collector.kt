/*
 * Parses the stored recognition mode string from each preference snapshot into a
 * WakeRecognitionMode and emits it downstream.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

class FlowMap4Collector<Upstream>(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<WakeWordPreferences.WakeRecognitionMode>
) : kotlinx.coroutines.flow.FlowCollector<Upstream> {
    override suspend fun emit(value: Upstream) {
        val p = value as Preferences
        // Lowercasing makes the match case-insensitive, so "PERSONAL_TEMPLATE" selects
        // PERSONAL_TEMPLATE, and an unset key reads as "stt".
        val raw = (p[WakeWordPreferences.KEY_WAKE_RECOGNITION_MODE] ?: "stt").lowercase()
        // Unknown stored values fall back to STT
        val mode =
            when (raw) {
                "stt" -> WakeWordPreferences.WakeRecognitionMode.STT
                "personal_template" -> WakeWordPreferences.WakeRecognitionMode.PERSONAL_TEMPLATE
                else -> WakeWordPreferences.WakeRecognitionMode.STT
            }
        downstream.emit(mode)
    }
}
