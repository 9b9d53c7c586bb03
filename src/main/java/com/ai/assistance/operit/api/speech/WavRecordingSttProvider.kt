package com.ai.assistance.operit.api.speech

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.ai.assistance.operit.util.AppLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Speech-to-text over an HTTP API that takes a whole recording: the microphone is recorded (16 kHz
 * mono 16-bit) while listening, and on stop the WAV file goes to [transcribe], whose text is the
 * final result.
 */
abstract class WavRecordingSttProvider(protected val context: Context) : SpeechService {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val pcm = ByteArrayOutputStream()
    private var recordJob: Job? = null

    private val _results = MutableSharedFlow<SpeechService.RecognitionResult>(replay = 1, extraBufferCapacity = 16)
    private val _state = MutableStateFlow(SpeechService.RecognitionState.UNINITIALIZED)
    private val _error = MutableStateFlow<String?>(null)
    override val recognitionResultFlow: SharedFlow<SpeechService.RecognitionResult> = _results
    override val recognitionStateFlow: StateFlow<SpeechService.RecognitionState> = _state
    override val recognitionErrorFlow: StateFlow<String?> = _error

    /** Language of the recognition started last. */
    var lastLanguageCode: String = "en-US"
        protected set

    /** Sends [file] to the API and returns its text. */
    protected abstract suspend fun transcribe(file: File): String

    override suspend fun initialize(): Boolean {
        _state.value = SpeechService.RecognitionState.IDLE
        return true
    }

    override suspend fun startRecognition(languageCode: String, continuousMode: Boolean, partialResults: Boolean): Boolean {
        if (recordJob?.isActive == true) return true
        lastLanguageCode = languageCode
        _error.value = null
        val record = try {
            val minBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBytes.coerceAtLeast(1024) * 2).also {
                if (it.state != AudioRecord.STATE_INITIALIZED) {
                    it.release()
                    throw IllegalStateException("AudioRecord not initialized")
                }
            }
        } catch (e: Exception) {
            return fail("Microphone unavailable: ${e.message}", e)
        }
        synchronized(pcm) { pcm.reset() }
        _state.value = SpeechService.RecognitionState.RECOGNIZING
        recordJob = scope.launch {
            val frame = ShortArray(1024)
            val bytes = ByteBuffer.allocate(frame.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            try {
                record.startRecording()
                while (isActive) {
                    val read = record.read(frame, 0, frame.size)
                    if (read <= 0) continue
                    bytes.clear()
                    for (i in 0 until read) bytes.putShort(frame[i])
                    synchronized(pcm) { pcm.write(bytes.array(), 0, read * 2) }
                }
            } finally {
                runCatching { record.stop() }
                runCatching { record.release() }
            }
        }
        return true
    }

    override suspend fun stopRecognition(): Boolean {
        val job = recordJob ?: return false
        recordJob = null
        job.cancelAndJoin()
        _state.value = SpeechService.RecognitionState.PROCESSING
        val file = File(context.cacheDir, "stt_${System.currentTimeMillis()}.wav")
        return try {
            val text = withContext(Dispatchers.IO) {
                file.writeBytes(wav(synchronized(pcm) { pcm.toByteArray() }))
                transcribe(file)
            }
            _results.emit(SpeechService.RecognitionResult(text.trim(), isFinal = true, confidence = 1f))
            _state.value = SpeechService.RecognitionState.IDLE
            true
        } catch (e: Exception) {
            fail("Transcription failed: ${e.message}", e)
        } finally {
            file.delete()
        }
    }

    override suspend fun cancelRecognition() {
        recordJob?.cancelAndJoin()
        recordJob = null
        _state.value = SpeechService.RecognitionState.IDLE
    }

    override fun shutdown() {
        recordJob?.cancel()
        scope.cancel()
        _state.value = SpeechService.RecognitionState.UNINITIALIZED
    }

    private fun fail(message: String, e: Exception): Boolean {
        AppLogger.e(TAG, message, e)
        _error.value = message
        _state.value = SpeechService.RecognitionState.ERROR
        return false
    }

    companion object {
        private const val TAG = "WavRecordingSttProvider"
        const val SAMPLE_RATE = 16000

        /** [data] (16 kHz mono 16-bit PCM) with its WAV header. */
        fun wav(data: ByteArray): ByteArray {
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
                .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size)
            return header.array() + data
        }
    }
}
