/*
 * Emits one parsed SpeechServiceType downstream for each Preferences snapshot. It passes the raw
 * STT service type entry to SpeechServicesPreferences.parseSttServiceType, and that entry is null
 * when the key is unset.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.ai.assistance.operit.api.speech.SpeechServiceFactory

import kotlinx.coroutines.flow.FlowCollector

class SttServiceTypeCollector(
    private val downstream: FlowCollector<SpeechServiceFactory.SpeechServiceType>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            SpeechServicesPreferences.parseSttServiceType(value[SpeechServicesPreferences.STT_SERVICE_TYPE])
        )
    }
}
