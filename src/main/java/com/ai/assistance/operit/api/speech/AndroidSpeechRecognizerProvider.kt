// Stand-in: Android's SpeechRecognizer in place of the bundled on-device recognizer (SHERPA_NCNN), whose native engine and model are not in this build.
package com.ai.assistance.operit.api.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * On-device speech-to-text through Android's [SpeechRecognizer]. It stands in for the bundled
 * on-device engine (SHERPA_NCNN), whose native library and model are not in this build.
 */
class AndroidSpeechRecognizerProvider(private val context: Context) : SpeechService {
    /**
     * Created and used on the main thread: `initialize` and the other suspend calls switch to
     * `Dispatchers.Main` before they touch it.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * The listener reads this flag to decide whether to restart. Stop and cancel clear it, so a
     * result that is still pending does not start a new session.
     */
    private var continuous = false
    private var language = "en-US"
    private var partial = true

    /**
     * `replay = 1` gives a late collector the latest result. `tryEmit` never suspends: without
     * collectors it always succeeds, and with slow ones, results beyond the buffer are dropped.
     */
    private val _results = MutableSharedFlow<SpeechService.RecognitionResult>(replay = 1, extraBufferCapacity = 16)
    private val _state = MutableStateFlow(SpeechService.RecognitionState.UNINITIALIZED)
    private val _error = MutableStateFlow<String?>(null)
    override val recognitionResultFlow: SharedFlow<SpeechService.RecognitionResult> = _results
    override val recognitionStateFlow: StateFlow<SpeechService.RecognitionState> = _state
    override val recognitionErrorFlow: StateFlow<String?> = _error

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onEvent(eventType: Int, params: Bundle?) {}

        override fun onError(error: Int) {
            // In continuous mode silence ("no match" / timeout) just starts the next utterance.
            if (continuous && (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)) {
                recognizer?.startListening(intent())
                return
            }
            _error.value = "Speech recognizer error $error"
            _state.value = SpeechService.RecognitionState.ERROR
        }

        override fun onPartialResults(partialResults: Bundle?) {
            // These arrive only when `partial` asked for them through EXTRA_PARTIAL_RESULTS.
            text(partialResults)?.let { _results.tryEmit(SpeechService.RecognitionResult(it, isFinal = false)) }
        }

        override fun onResults(results: Bundle?) {
            // Only the top hypothesis is emitted, and its confidence is fixed at 1 rather than
            // read from the bundle.
            text(results)?.let { _results.tryEmit(SpeechService.RecognitionResult(it, isFinal = true, confidence = 1f)) }
            // In continuous mode the state stays RECOGNIZING across utterances.
            if (continuous) recognizer?.startListening(intent()) else _state.value = SpeechService.RecognitionState.IDLE
        }
    }

    /**
     * A missing list, an empty list or a blank top hypothesis gives null, and then nothing is
     * emitted.
     */
    private fun text(bundle: Bundle?) = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.takeIf { it.isNotBlank() }

    private fun intent() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
        .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, partial)

    /**
     * When a recognizer already exists, it is reused and the state is reset to IDLE, which also
     * clears an earlier ERROR state.
     */
    override suspend fun initialize(): Boolean = withContext(Dispatchers.Main) {
        if (recognizer == null) {
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                _error.value = "No speech recognizer on this device"
                _state.value = SpeechService.RecognitionState.ERROR
                return@withContext false
            }
            recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply { setRecognitionListener(listener) }
        }
        _state.value = SpeechService.RecognitionState.IDLE
        true
    }

    override suspend fun startRecognition(languageCode: String, continuousMode: Boolean, partialResults: Boolean): Boolean {
        // Starting before `initialize` creates the recognizer lazily; this returns false when the
        // device has none.
        if (recognizer == null && !initialize()) return false
        return withContext(Dispatchers.Main) {
            // These are stored before `startListening` because `intent()` reads them, and the
            // listener's restarts reuse them.
            language = languageCode
            continuous = continuousMode
            partial = partialResults
            _error.value = null
            recognizer?.startListening(intent())
            _state.value = SpeechService.RecognitionState.RECOGNIZING
            true
        }
    }

    override suspend fun stopRecognition(): Boolean = withContext(Dispatchers.Main) {
        continuous = false
        recognizer?.stopListening()
        // PROCESSING lasts until `onResults` sets IDLE or `onError` sets ERROR. Because
        // `continuous` was just cleared, no restart follows. The call returns false when no
        // recognizer was ever created.
        _state.value = SpeechService.RecognitionState.PROCESSING
        recognizer != null
    }

    override suspend fun cancelRecognition() = withContext(Dispatchers.Main) {
        continuous = false
        // The state is set to IDLE at once instead of waiting for a final result.
        recognizer?.cancel()
        _state.value = SpeechService.RecognitionState.IDLE
    }

    override fun shutdown() {
        recognizer?.destroy()
        // After this, the next `startRecognition` creates a new recognizer through `initialize`.
        recognizer = null
        _state.value = SpeechService.RecognitionState.UNINITIALIZED
    }
}
