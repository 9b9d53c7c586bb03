/*
 * Stores text-to-speech and speech-to-text settings in the "speech_services_preferences"
 * DataStore. Each setting is read through a Flow built over dataStore.data and written with a
 * suspend edit. The speech-to-text service type is stored by its enum name, and
 * parseSttServiceType turns that name back into an enum value. The VITS package config is stored
 * as a JSON string encoded with serializerJson. The cleaner regexes are stored as a string set.
 */
package com.ai.assistance.operit.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The delegate keeps one DataStore for this file name per process, and every instance of this
 * class shares it.
 */
private val Context.speechServicesDataStore: DataStore<Preferences> by preferencesDataStore(name = "speech_services_preferences")

/** TTS/STT settings: pitch, rate, STT service type, text cleaner regexes, VITS package config. */
class SpeechServicesPreferences(context: Context) {
    // Uses the application context, so the shared DataStore holds no reference to a shorter-lived
    // context.
    private val dataStore = context.applicationContext.speechServicesDataStore
    // ignoreUnknownKeys lets stored JSON with fields not in VitsTtsPackageConfig still decode.
    // encodeDefaults writes fields even when they hold their defaults ("" and 0).
    val serializerJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** Which installed VITS TTS package (and speaker) to drive. */
    @Serializable
    data class VitsTtsPackageConfig(
        val packageName: String = "",
        val speakerId: Int = 0
    )

    companion object {
        val TTS_PITCH = floatPreferencesKey("tts_pitch")
        val TTS_SPEECH_RATE = floatPreferencesKey("tts_speech_rate")
        val STT_SERVICE_TYPE = stringPreferencesKey("stt_service_type")
        val TTS_VITS_PACKAGE_CONFIG = stringPreferencesKey("tts_vits_package_config")
        /**
         * Stored as a set, so order and duplicates are lost: saving ["#+\\s", "\\*+", "#+\\s"]
         * keeps two entries in no guaranteed order.
         */
        val TTS_CLEANER_REGEXS = stringSetPreferencesKey("tts_cleaner_regexs")

        /** By default markdown emphasis marks and code fences are not read aloud. */
        val DEFAULT_TTS_CLEANER_REGEXS = listOf("\\*+", "`{3}[a-zA-Z]*", "#+\\s")
        val DEFAULT_VITS_TTS_PACKAGE_CONFIG = VitsTtsPackageConfig()

        /** The stored STT service type; unset or unknown names fall back to the on-device SHERPA_NCNN. */
        fun parseSttServiceType(raw: String?): SpeechServiceFactory.SpeechServiceType =
            SpeechServiceFactory.SpeechServiceType.values().firstOrNull { it.name == raw }
                ?: SpeechServiceFactory.SpeechServiceType.SHERPA_NCNN
    }

    val ttsPitchFlow: Flow<Float> = PitchFlow(dataStore.data)
    val ttsSpeechRateFlow: Flow<Float> = SpeechRateFlow(dataStore.data)
    val ttsCleanerRegexsFlow: Flow<List<String>> = TtsCleanerRegexsFlow(dataStore.data)
    val sttServiceTypeFlow: Flow<SpeechServiceFactory.SpeechServiceType> = SttServiceTypeFlow(dataStore.data)
    val vitsTtsPackageConfigFlow: Flow<VitsTtsPackageConfig> = VitsTtsPackageConfigFlow(dataStore.data, this)

    // A null argument leaves that stored value untouched. All non-null values are written in one
    // edit, so collectors see them change together.
    suspend fun saveTtsSettings(pitch: Float? = null, speechRate: Float? = null, cleanerRegexs: List<String>? = null) {
        dataStore.edit { p ->
            pitch?.let { p[TTS_PITCH] = it }
            speechRate?.let { p[TTS_SPEECH_RATE] = it }
            cleanerRegexs?.let { p[TTS_CLEANER_REGEXS] = it.toSet() }
        }
    }

    suspend fun saveSttServiceType(type: SpeechServiceFactory.SpeechServiceType) {
        // Stored by name, so a stored name with no matching constant is read back by
        // parseSttServiceType as SHERPA_NCNN.
        dataStore.edit { it[STT_SERVICE_TYPE] = type.name }
    }

    suspend fun saveVitsTtsPackageConfig(config: VitsTtsPackageConfig) {
        // Replaces the whole stored config with the JSON of the given one.
        dataStore.edit { it[TTS_VITS_PACKAGE_CONFIG] = serializerJson.encodeToString(VitsTtsPackageConfig.serializer(), config) }
    }
}
