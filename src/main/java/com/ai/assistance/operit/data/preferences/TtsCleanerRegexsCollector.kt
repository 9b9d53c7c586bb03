package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the cleaner regex list, returning the default list when the key is missing.
 */
class TtsCleanerRegexsCollector(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An empty stored collection emits an empty list. Only a missing key emits the default
        // list.
        downstream.emit(
            value[SpeechServicesPreferences.TTS_CLEANER_REGEXS]?.toList()
                ?: SpeechServicesPreferences.DEFAULT_TTS_CLEANER_REGEXS
        )
    }
}
