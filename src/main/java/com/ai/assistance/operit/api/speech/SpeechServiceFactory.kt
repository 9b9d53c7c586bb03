package com.ai.assistance.operit.api.speech

import android.content.Context
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import kotlinx.coroutines.flow.first
import org.json.JSONObject

/**
 * Speech-to-text factory: which recognition service the selected STT profile names, and the one
 * [SpeechService] built for it. Both are cached; [resetInstance] drops them after a profile was
 * created, selected or edited.
 */
object SpeechServiceFactory {
    enum class SpeechServiceType { SHERPA_NCNN, OPENAI_STT, DEEPGRAM_STT }

    /** Base URL of the speech APIs when a profile leaves its endpoint blank (the local stand-in). */
    const val DEFAULT_SPEECH_API_BASE_URL = "http://localhost:8093/"

    @Volatile private var instanceType: SpeechServiceType? = null
    @Volatile private var instance: SpeechService? = null

    /** The service type of the selected STT profile (SHERPA_NCNN, the on-device one, when unset). */
    suspend fun getServiceType(context: Context): SpeechServiceType {
        instanceType?.let { return it }
        val type = SpeechServiceType.values().firstOrNull { it.name == selectedProfile(context)?.serviceType } ?: SpeechServiceType.SHERPA_NCNN
        instanceType = type
        return type
    }

    /** The speech service of the selected STT profile, built on first use. */
    suspend fun getInstance(context: Context): SpeechService {
        instance?.let { return it }
        val appContext = context.applicationContext
        val settings = runCatching { JSONObject(selectedProfile(appContext)?.settingsJson ?: "{}") }.getOrDefault(JSONObject())
        val url = settings.optString("endpointUrl")
        val key = settings.optString("apiKey")
        val model = settings.optString("modelName")
        val service = when (getServiceType(appContext)) {
            SpeechServiceType.SHERPA_NCNN -> AndroidSpeechRecognizerProvider(appContext)
            SpeechServiceType.OPENAI_STT -> OpenAISttProvider(appContext, url, key, model)
            SpeechServiceType.DEEPGRAM_STT -> DeepgramSttProvider(appContext, url, key, model)
        }
        synchronized(this) {
            instance?.let { service.shutdown(); return it }
            instance = service
        }
        return service
    }

    private suspend fun selectedProfile(context: Context): SpeechServiceProfilesPreferences.SttProfile? {
        val prefs = SpeechServiceProfilesPreferences(context)
        val id = prefs.currentSttProfileIdFlow.first()
        return prefs.sttProfilesFlow.first().firstOrNull { it.id == id }
    }

    fun resetInstance() {
        synchronized(this) {
            instance?.shutdown()
            instance = null
            instanceType = null
        }
    }
}
