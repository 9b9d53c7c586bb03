/*
 * Records 16 kHz mono microphone audio until the voice detector has heard speech followed by
 * enough silence, or until the time limit passes. Only frames judged as speech are kept and passed
 * to the feature extractor. It returns null when too little speech was heard. The finally block
 * stops and releases the recorder and closes the detector, ignoring errors from each.
 */
package com.ai.assistance.operit.api.speech

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PersonalWakeEnrollment {
    /**
     * Record one "enrollment utterance" and convert it into a feature template.
     *
     * Notes:
     * - Requires RECORD_AUDIO permission.
     * - Recording can take up to [maxRecordMs].
     */
    suspend fun recordOneTemplate(
        context: Context,
        maxRecordMs: Long = 6_000L,
        minSpeechMs: Long = 250L,
        endSilenceMs: Long = 350L
    ): FloatArray? = withContext(Dispatchers.Default) {
        // 16 kHz mono 16-bit PCM, read in 512-sample frames
        val minBytes = AudioRecord.getMinBufferSize(
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // The buffer is twice the reported minimum, with a floor of 512 before doubling; a minimum
        // of 1280 gives 2560 bytes.
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            minBytes.coerceAtLeast(512) * 2
        )

        val vad = OnnxSileroVad(
            context.applicationContext,
            16000,
            512,
            OnnxSileroVad.Mode.NORMAL,
            60,
            300
        )
        try {
            val frame = ShortArray(512)
            val capturedSamples = ArrayList<Short>()
            var speechMs = 0L
            var silenceMs = 0L
            var started = false

            val startTime = System.currentTimeMillis()
            audioRecord.startRecording()
            while (true) {
                // The time limit is checked before each blocking read, so a run can exceed
                // maxRecordMs by about one 32 ms frame.
                if (System.currentTimeMillis() - startTime > maxRecordMs) break
                val read = audioRecord.read(frame, 0, frame.size)
                if (read <= 0) continue
                // Short reads count as non-speech, so the detector only ever sees full 512-sample
                // frames.
                val isSpeech = if (read == frame.size) vad.isSpeech(frame) else false

                if (isSpeech) {
                    // Each full frame adds 512*1000/16000 = 32 ms, so the default 250 ms needs 8
                    // speech frames (256 ms).
                    speechMs += (read * 1000L) / 16000
                    silenceMs = 0L
                    started = true
                    // Silent gaps are not stored, so the template is built from speech frames
                    // joined end to end.
                    for (i in 0 until read) capturedSamples.add(frame[i])
                } else if (started) {
                    // Silence only counts after speech has started, and any speech frame resets
                    // it; the default 350 ms ends after 11 silent frames (352 ms).
                    silenceMs += (read * 1000L) / 16000
                    if (silenceMs >= endSilenceMs) break
                }
            }

            if (!started || speechMs < minSpeechMs) return@withContext null

            val audio = ShortArray(capturedSamples.size)
            for (i in audio.indices) audio[i] = capturedSamples[i]
            PersonalWakeFeatureExtractor.extractFeatures(audio, audio.size)
        } finally {
            try { audioRecord.stop() } catch (_: Exception) {}
            try { audioRecord.release() } catch (_: Exception) {}
            try { vad.close() } catch (_: Exception) {}
        }
    }
}
