package com.ai.assistance.operit.ui.floating.ui.fullscreen.viewmodel

import android.content.Context
import com.ai.assistance.operit.api.speech.SpeechService
import com.ai.assistance.operit.api.speech.SpeechServiceFactory
import com.ai.assistance.operit.api.voice.VoiceService
import com.ai.assistance.operit.api.voice.VoiceServiceFactory
import com.ai.assistance.operit.util.AppLogger
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Speech of the fullscreen voice assistant: the voice service that reads the reply aloud and the
 * speech service that hears the user, both those of the selected speech profiles.
 */
class FloatingFullscreenSpeechManager(private val context: Context) {
    /** Set by [ensureVoiceService]; the reply is spoken only after it. */
    lateinit var voiceService: VoiceService
        private set
    private var speechService: SpeechService? = null

    val hasVoiceService: Boolean get() = this::voiceService.isInitialized

    suspend fun ensureVoiceService(): VoiceService {
        if (!hasVoiceService) voiceService = VoiceServiceFactory.getInstance(context)
        return voiceService
    }

    private suspend fun ensureSpeechService(): SpeechService =
        speechService ?: SpeechServiceFactory.getInstance(context).also { speechService = it }

    /** Recognition results of the speech service, once it is built. */
    val recognitionResults: Flow<SpeechService.RecognitionResult> = flow { emitAll(ensureSpeechService().recognitionResultFlow) }

    suspend fun startListening(continuous: Boolean): Boolean = try {
        ensureSpeechService().startRecognition(Locale.getDefault().toLanguageTag(), continuous, true)
    } catch (e: Exception) {
        AppLogger.e("FloatingFullscreenViewModel", "Speech recognition failed to start", e)
        false
    }

    suspend fun stopListening() {
        runCatching { speechService?.stopRecognition() }
    }

    suspend fun cancelListening() {
        runCatching { speechService?.cancelRecognition() }
    }

    suspend fun stopSpeaking() {
        if (hasVoiceService) runCatching { voiceService.stop() }
    }
}
