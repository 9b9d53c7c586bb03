package com.ai.assistance.operit.api.voice

/**
 * Text-to-speech factory: holds the one [VoiceService] built for the selected TTS profile.
 * [resetInstance] shuts it down, so the next use builds one from the current profile.
 */
object VoiceServiceFactory {
    @Volatile private var instance: VoiceService? = null

    fun resetInstance() {
        synchronized(this) {
            instance?.shutdown()
            instance = null
        }
    }
}
