package com.ai.assistance.operit.api.speech

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Listens for the user's own wake phrase: the microphone is cut into utterances by the voice
 * detector, each one is turned into features and compared with the enrolled [templates]; one that
 * comes within [threshold] (cosine similarity) of a template calls [onWake].
 */
class PersonalWakeListener(
    private val context: Context,
    private val templates: List<FloatArray>,
    private val onWake: suspend () -> Unit,
    private val onMicActive: (Boolean) -> Unit = {},
    private val threshold: Float = 0.85f
) {
    /** Listens until the calling coroutine is cancelled. */
    suspend fun runLoop() = withContext(Dispatchers.IO) {
        val minBytes = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBytes.coerceAtLeast(512) * 2)
        val vad = OnnxSileroVad(context.applicationContext, 16000, 512, OnnxSileroVad.Mode.NORMAL, 60, 300)
        val frame = ShortArray(512)
        val utterance = ArrayList<Short>()
        try {
            record.startRecording()
            onMicActive(true)
            while (true) {
                ensureActive()
                val read = record.read(frame, 0, frame.size)
                if (read <= 0) continue
                val speech = read == frame.size && vad.isSpeech(frame)
                if (speech) {
                    for (i in 0 until read) utterance.add(frame[i])
                    // Wake phrases are short: anything past 3 s is not one.
                    if (utterance.size > 16000 * 3) utterance.clear()
                } else if (utterance.isNotEmpty()) {
                    val audio = utterance.toShortArray()
                    utterance.clear()
                    if (matches(audio)) onWake()
                }
            }
        } finally {
            onMicActive(false)
            runCatching { record.stop() }
            runCatching { record.release() }
            vad.close()
        }
    }

    /** True when [audio] is close enough to one of the templates. */
    fun matches(audio: ShortArray): Boolean {
        val features = PersonalWakeFeatureExtractor.extractFeatures(audio, audio.size) ?: return false
        return templates.any { PersonalWakeFeatureExtractor.similarity(features, it) >= threshold }
    }
}
