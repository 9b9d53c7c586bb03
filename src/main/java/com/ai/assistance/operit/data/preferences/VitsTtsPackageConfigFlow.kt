package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow of the VITS package configuration that maps persisted JSON to the typed config.
 */
class VitsTtsPackageConfigFlow(
    private val sourceFlow: Flow<Preferences>,
    private val prefs: SpeechServicesPreferences
) : Flow<SpeechServicesPreferences.VitsTtsPackageConfig> {
    /**
     * Each collect starts a separate collection of the source with a fresh collector, so every
     * subscriber decodes its own stream.
     */
    override suspend fun collect(collector: FlowCollector<SpeechServicesPreferences.VitsTtsPackageConfig>) {
        sourceFlow.collect(
            VitsTtsPackageConfigCollector(
                downstream = collector,
                prefs = prefs
            )
        )
    }
}
