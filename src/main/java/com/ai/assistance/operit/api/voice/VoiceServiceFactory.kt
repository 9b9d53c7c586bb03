package com.ai.assistance.operit.api.voice

import android.content.Context
import com.ai.assistance.operit.data.preferences.SpeechServiceProfilesPreferences
import kotlinx.coroutines.flow.first
import org.json.JSONObject

/**
 * Text-to-speech factory: holds the one [VoiceService] built for the selected TTS profile.
 * [resetInstance] shuts it down, so the next use builds one from the current profile.
 */
object VoiceServiceFactory {
    /** TTS service types a profile can name: the device's engine, or an OpenAI-compatible endpoint. */
    enum class VoiceServiceType { SIMPLE_TTS, OPENAI_TTS }

    /** Speech URL when an OpenAI TTS profile leaves it blank (the local stand-in speech server). */
    const val DEFAULT_TTS_URL = "http://localhost:8093/v1/audio/speech"

    @Volatile private var instance: VoiceService? = null

    /** The service type a TTS profile names (SIMPLE_TTS when unset or unknown). */
    fun typeOf(profile: SpeechServiceProfilesPreferences.TtsProfile?): VoiceServiceType =
        VoiceServiceType.values().firstOrNull { it.name == profile?.serviceType } ?: VoiceServiceType.SIMPLE_TTS

    /** The voice service of the selected TTS profile, built (not yet initialized) on first use. */
    suspend fun getInstance(context: Context): VoiceService {
        instance?.let { return it }
        val appContext = context.applicationContext
        val prefs = SpeechServiceProfilesPreferences(appContext)
        val id = prefs.currentTtsProfileIdFlow.first()
        val profile = prefs.ttsProfilesFlow.first().firstOrNull { it.id == id }
        val settings = runCatching { JSONObject(profile?.settingsJson ?: "{}") }.getOrDefault(JSONObject())
        val service = when (typeOf(profile)) {
            VoiceServiceType.SIMPLE_TTS -> AndroidTtsVoiceService(appContext, settings.optString("localeTag"), settings.optString("voiceId"))
            VoiceServiceType.OPENAI_TTS -> OpenAITtsVoiceService(
                appContext, settings.optString("urlTemplate"), settings.optString("apiKey"),
                settings.optString("voiceId"), settings.optString("modelName")
            )
        }
        synchronized(this) {
            instance?.let { service.shutdown(); return it }
            instance = service
        }
        return service
    }

    fun resetInstance() {
        synchronized(this) {
            instance?.shutdown()
            instance = null
        }
    }
}
