package com.ai.assistance.operit.api.speech

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Speech-to-text service: start and stop a recognition, and follow its results, state and errors.
 * [SpeechServiceFactory.getInstance] builds the one of the selected STT profile.
 */
interface SpeechService {
    /** One recognition result: partial ones while speaking, a final one per utterance. */
    data class RecognitionResult(val text: String, val isFinal: Boolean = false, val confidence: Float = 0f)

    enum class RecognitionState { UNINITIALIZED, IDLE, RECOGNIZING, PROCESSING, ERROR }

    val recognitionResultFlow: SharedFlow<RecognitionResult>
    val recognitionStateFlow: StateFlow<RecognitionState>
    val recognitionErrorFlow: StateFlow<String?>

    suspend fun initialize(): Boolean

    /** Starts listening in [languageCode] (e.g. "en-US"); false when it could not start. */
    suspend fun startRecognition(languageCode: String = "en-US", continuousMode: Boolean = false, partialResults: Boolean = true): Boolean

    /** Stops listening; the last result (final) follows on [recognitionResultFlow]. */
    suspend fun stopRecognition(): Boolean

    /** Stops listening and drops what was heard. */
    suspend fun cancelRecognition()

    fun shutdown()
}
