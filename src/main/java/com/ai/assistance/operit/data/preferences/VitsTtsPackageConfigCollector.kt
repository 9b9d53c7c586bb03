/*
 * Emits one VITS package config for each Preferences snapshot. It decodes the stored JSON string
 * with the serializerJson instance of the SpeechServicesPreferences passed in.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Decodes stored JSON into a config object and falls back to
 * [SpeechServicesPreferences.DEFAULT_VITS_TTS_PACKAGE_CONFIG].
 */
class VitsTtsPackageConfigCollector(
    private val downstream: FlowCollector<SpeechServicesPreferences.VitsTtsPackageConfig>,
    private val prefs: SpeechServicesPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val stored = value[SpeechServicesPreferences.TTS_VITS_PACKAGE_CONFIG]
        val config =
            stored?.let {
                // Decoding runs on every snapshot, even when only other keys changed. The default
                // is used only when the key is missing, and a malformed string makes
                // decodeFromString throw out of emit, which stops the collection.
                prefs.serializerJson.decodeFromString(
                    SpeechServicesPreferences.VitsTtsPackageConfig.serializer(),
                    it
                )
            }
                ?: SpeechServicesPreferences.DEFAULT_VITS_TTS_PACKAGE_CONFIG
        downstream.emit(config)
    }
}
